package cern.cmw.datax;

/**
 * Thrown when data is built or read with a value or type it does not support.
 */
public class DataException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DataException(final String message) {
        super(message);
    }
}
