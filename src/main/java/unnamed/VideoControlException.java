/*
 * A PlaybackException subtype that carries only a message.
 */
package unnamed;

public class VideoControlException extends PlaybackException {
    public VideoControlException(String message) {
        super(message);
    }
}
