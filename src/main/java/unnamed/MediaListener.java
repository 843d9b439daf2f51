package unnamed;

/**
 * Listener given to a MediaPlayer through setListener.
 */
public interface MediaListener {
}
