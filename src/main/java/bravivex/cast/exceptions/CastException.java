package bravivex.cast.exceptions;

/**
 * A cast command the receiver could not carry out.
 */
@SuppressWarnings("serial")
public class CastException extends Exception {

    public CastException() {
        super();
    }

    public CastException(String message) {
        super(message);
    }
}
