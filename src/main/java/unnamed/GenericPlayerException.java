/*
 * A PlaybackException subtype that adds only a message constructor.
 */
package unnamed;

public class GenericPlayerException extends PlaybackException {
    public GenericPlayerException(String message) {
        super(message);
    }
}
