package cern.cmw.data;

/**
 * Thrown when a {@link Data} operation is given an invalid argument or finds no entry of the asked type.
 */
public class DataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
