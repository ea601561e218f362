package cern.cmw.util;

public class UtilException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    private final String errorMessage;

    /**
     * The message is kept in its own field and never passed to the superclass, so getMessage()
     * returns null.
     */
    public UtilException(String msg)
    {
        errorMessage = msg;
    }

    @Override
    public String toString()
    {
        // toString gives only the message, without the class name.
        return errorMessage;
    }

}
