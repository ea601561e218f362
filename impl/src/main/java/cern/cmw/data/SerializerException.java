package cern.cmw.data;

/**
 * Thrown when {@link Data} cannot be serialised or its serialised form cannot be read back.
 */
public class SerializerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SerializerException(String message) {
        super(message);
    }

    public SerializerException(String message, Throwable cause) {
        super(message, cause);
    }
}
