package cern.cmw.util;

public class UtilException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    private final String errorMessage;

    /**
     * The message is passed to the superclass, so getMessage() returns it.
     */
    public UtilException(String msg)
    {
        super(msg);
        errorMessage = msg;
    }

    @Override
    public String toString()
    {
        // toString gives only the message, without the class name.
        return errorMessage;
    }

}
