/*
 * Checked exception the cast manager throws when a command finds no connected receiver.
 */
package bravivex.cast.exceptions;

/**
 * No cast device is connected.
 */
@SuppressWarnings("serial")
public class NoConnectionException extends Exception {

    public NoConnectionException() {
        super();
    }

    public NoConnectionException(String message) {
        super(message);
    }
}
