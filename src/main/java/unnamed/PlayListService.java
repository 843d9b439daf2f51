package unnamed;

/**
 * Playlist service with enqueue/dequeue operations and status tracking,
 * extending PlayListCommon.
 */
public interface PlayListService extends PlayListCommon {

    /**
     * Built from the interface's own class name, so it follows a rename or repackaging.
     */
    static final String directKey = "direct."
            + PlayListService.class.getName();

    /** Adds the item to the queue. */
    void enqueue(PlayItem playItem);

    /** Removes the item from the queue. */
    void dequeue(PlayItem playItem);

    /** Replaces the given item. */
    void replaceItem(PlayItem playItem);

    /** Registers the listener for play events. */
    void setListener(PlayEventListener listener);

    /** Sets the playback mode used when processing items. */
    void setMode(int mode);

    /** Starts processing the playlist. */
    void start();

    /** Stops playback and processing. */
    void stop();

    /** Returns the current playlist status. */
    int getStatus();
}
