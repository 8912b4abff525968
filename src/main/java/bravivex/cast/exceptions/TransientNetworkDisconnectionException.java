package bravivex.cast.exceptions;

/**
 * The session with the cast device is suspended (the device dropped it).
 */
@SuppressWarnings("serial")
public class TransientNetworkDisconnectionException extends Exception {

    public TransientNetworkDisconnectionException() {
        super();
    }

    public TransientNetworkDisconnectionException(String message) {
        super(message);
    }
}
