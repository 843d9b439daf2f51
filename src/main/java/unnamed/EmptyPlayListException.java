/*
 * A PlaybackException subtype that adds only a message constructor.
 */
package unnamed;

public class EmptyPlayListException extends PlaybackException {
    public EmptyPlayListException(String message) {
        super(message);
    }
}
