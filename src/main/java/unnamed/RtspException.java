/*
 * A playback error that carries only a message, as a PlaybackException.
 */
package unnamed;

public class RtspException extends PlaybackException {
    public RtspException(String message) {
        super(message);
    }
}
