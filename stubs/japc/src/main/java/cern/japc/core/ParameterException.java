/*
 * Stand-in for the outside class of the same name, which cannot be had: an exception that keeps
 * the header of the failed acquisition.
 */
package cern.japc.core;

public class ParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ValueHeader header;

    public ParameterException(String message, Throwable cause, ValueHeader header) {
        super(message, cause);
        this.header = header;
    }

    public ValueHeader getHeader() {
        return this.header;
    }
}
