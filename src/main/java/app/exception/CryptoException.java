package app.exception;

/**
 * Raised when the public key is missing or cannot be read.
 */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }
}
