package shared.common.text.query.errors.unsupported;

/**
 * Thrown by ink queries the SDK does not support.
 */
public class UnsupportedTextQueryException extends UnsupportedOperationException {
    public UnsupportedTextQueryException() {
    }
}
