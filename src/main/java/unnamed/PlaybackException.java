/*
 * Checked exception with a message; EmptyPlayListException and GenericPlayerException extend it.
 */
package unnamed;

public class PlaybackException extends Exception {
    public PlaybackException(String message) {
        super(message);
    }
}
