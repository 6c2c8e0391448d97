package droid.core.error;

/**
 * Thrown when a framework call is made without what it needs, such as a context or a request.
 */
public class ContextNotSetException extends RuntimeException {
    public ContextNotSetException(String message) {
        super(message);
    }
}
