/*
 * Player contract that keeps a source URL, a listener, string params, title and artist, and an
 * ordered list of ModeTable items that can be inserted with a delay in seconds, removed and
 * stepped through with next and previous.
 */
package unnamed;

public interface MediaPlayer {
    String getSource();

    void setSource(String mediaUrl);

    void setListener(MediaListener mediaListener);

    int getVolume();

    int getTrackIndex(String metadataKey);

    void setData(Object userData);

    void setTitle(String title);

    void setArtist(String artist);

    void clear();

    ChannelEntry getEntry();

    PlayItem resolve(PlayItem channelInfo);

    int getState();

    int indexOf(ModeTable item);

    void setParam(String key, String value);

    String getParam(String key);

    void insert(ModeTable item, int delaySeconds);

    void insertAt(int index, ModeTable item, int delaySeconds);

    void remove(ModeTable item);

    PlayItem getFirst();

    PlayItem getNext();

    void next();

    void previous();

    boolean contains(PlayItem channelInfo);

    void reset();

    boolean isReady();
}
