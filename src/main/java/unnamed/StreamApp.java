package unnamed;

import java.util.Hashtable;

/**
 * The "StreamAppIntf" MediaPlayer. From a clip's detail screen it fetches the clip from the
 * service into a mem:// file, queues it on the PlayList and plays it on the player screen, and
 * reports the playback to StreamController: 7 start, 3 end, 10 back to the list, 6 error.
 */
public final class StreamApp implements MediaPlayer, PlayListListener, Runnable {

    private final ServiceRegistry services = ServiceRegistry.getInstance();
    /** Values given through setParam ("video" is the codec, "defxcode" the default profile). */
    private final Hashtable params = new Hashtable();
    private TransportManager manager;
    /** The item being fetched, null once it is queued or the user went back. */
    private CopyableHashtable pending;
    /** The item on the PlayList; events of any other item are late ones and are dropped. */
    private PlayItem playing;

    public StreamApp() {
    }

    private PlayListControl playList() {
        return (PlayListControl) services.lookup("PlayListIntf");
    }

    private PlayerCanvas screen() {
        return (PlayerCanvas) services.lookup("JigseePlayerScreenIntf");
    }

    private static void report(Object item, int code) {
        StreamController.getInstance(AppContext.getInstance()).onStreamEvent(item, code);
    }

    /**
     * Shows the player screen and fetches the clip on a thread; the delay is not used.
     */
    public final void insert(ModeTable item, int delaySeconds) {
        // Without an fname the name comes from id and extension: id 42 and ext "3gp" give
        // "42.3gp".
        String name = (String) item.get("fname");
        if (name == null) {
            name = item.get("id") + "." + item.get("ext");
        }
        Long ts = new Long(System.currentTimeMillis());
        String url = "mem:///" + ts + "_" + name;
        // Each insert gets a new transport and replaces pending; a fetch still running for an
        // older item then sees pending changed and drops it.
        manager = new TransportManager();
        CopyableHashtable entry = new CopyableHashtable(manager);
        entry.put("clip", item);
        entry.put("remoteurl", ((PersistAccess) services.lookup("PersistHashIntf")).get("activeserver")
                + "api/file/" + item.get("id") + "/" + name);
        entry.put("localurl", url);
        entry.put("PlayListIntf.localfileurl", url);
        entry.put("key", ts);
        entry.put("ts", ts);
        entry.put("clipsessid", ts.toString());
        entry.put("brate", "" + PlaybackConfig.defaultBitrate);
        pending = entry;
        // Listening before the fetch starts lets a Back during the fetch reach onPlayListEvent.
        playList().addListener(this);
        PlayerCanvas screen = screen();
        screen.addListener((PlaybackListener) playList());
        screen.open((String) item.get("title"));
        // The fetch blocks, so it runs on its own thread while the player screen shows.
        new Thread(this).start();
    }

    /**
     * Fetches the pending clip, then queues and plays it unless the user went back meanwhile.
     */
    public final void run() {
        // Taken once, so the later comparisons with pending detect a Back (null) or a newer
        // insert.
        CopyableHashtable item = pending;
        if (item == null) {
            return;
        }
        try {
            // Taken just before the fetch so the rate covers only the download: 250000 bytes in
            // 2000 ms give 2000000 / 2001 = 999 kbit/s; the +1 keeps the divisor nonzero. A
            // missing or non-numeric "length" throws and is reported as 6.
            long start = System.currentTimeMillis();
            // The item is also the transport's table, which reads "clipsessid" and "invalid".
            manager.fetch((String) item.get("remoteurl"), item, item, item);
            // The download rate in kbit/s, from the bytes stored.
            item.put("netbw", "" + Long.parseLong((String) item.get("length")) * 8L
                    / (System.currentTimeMillis() - start + 1L));
            if (pending != item) {
                // The user went back meanwhile.
                drop(item);
                return;
            }
            pending = null;
            // From here the item is tracked as playing, and onPlayListEvent handles its events.
            playing = item;
            playList().addItem(item);
            playList().playNext();
        } catch (Exception e) {
            // A failure is reported as 6 only while this item is still pending or playing; after a
            // Back or a newer insert it is ignored.
            if (pending == item || playing == item) {
                pending = null;
                item.put("exception", e);
                done(item, 6);
            }
        }
    }

    public final void onPlayListEvent(int type, PlayItem current, Object extra) {
        // Type 4 applies whatever the item, so it is handled before the check for late events.
        if (type == 4) {
            // Back from the player screen, during the fetch or the playback.
            pending = null;
            if (playing != null) {
                drop(playing);
            }
            // 10 is reported even when the clip was still being fetched.
            report(current, 10);
        } else if (current == playing) {
            if (type == 1) {
                report(current, 7);
            } else if (type == 5) {
                // Here extra is a Long holding the elapsed time.
                screen().setElapsed(((Long) extra).longValue());
            } else if (type == 2) {
                // Only takes the item off the PlayList; playing stays set and the file stays until
                // type 3 or 6.
                playList().removeItem(current);
            } else if (type == 3) {
                // 3 for the end, then 10 to return to the list.
                done(current, 3);
                report(current, 10);
            } else if (type == 6) {
                // extra is the error, stored in the item before done reports 6.
                current.put("exception", extra);
                done(current, 6);
            }
        }
    }

    /**
     * Takes the item off the PlayList and deletes its mem:// file.
     */
    private void drop(PlayItem item) {
        // Only the playing item is on the PlayList; for any other item only the file is deleted.
        if (item == playing) {
            playing = null;
            playList().removeItem(item);
        }
        FileStore store = ((UtilsApi) services.lookup("UtilsIntf.class.getName()")).getMemStore();
        store.delete((String) item.get("localurl"));
        store.close();
    }

    private void done(PlayItem item, int code) {
        drop(item);
        report(item, code);
    }

    /**
     * The store clips are kept in.
     */
    public final String getSource() {
        return "mem";
    }

    public final void setSource(String mediaUrl) {
    }

    public final void setListener(MediaListener mediaListener) {
    }

    public final int getVolume() {
        // 15 per count: a max count of 4 gives 60.
        return AppState.getInstance(AppContext.getInstance()).getMaxCount() * 15;
    }

    public final int getTrackIndex(String metadataKey) {
        return -1;
    }

    /**
     * Takes the config's xcodes element: each child is one transcoding profile.
     */
    public final void setData(Object userData) {
        XmlElement codes = (XmlElement) userData;
        for (int i = 0; i < codes.size(); i++) {
            // Only children of type 4 are profiles; other node types are skipped.
            if (codes.typeAt(i) == 4) {
                SessionStore.getInstance().store(codes.elementAt(i));
            }
        }
    }

    public final void setTitle(String title) {
    }

    public final void setArtist(String artist) {
    }

    public final void clear() {
    }

    public final ChannelEntry getEntry() {
        return SessionStore.getInstance().getCurrent();
    }

    /**
     * Items need no resolving and are returned as given.
     */
    public final PlayItem resolve(PlayItem channelInfo) {
        return channelInfo;
    }

    public final int getState() {
        return 0;
    }

    public final int indexOf(ModeTable item) {
        return -1;
    }

    public final void setParam(String key, String value) {
        params.put(key, value);
    }

    public final String getParam(String key) {
        return (String) params.get(key);
    }

    public final void insertAt(int index, ModeTable item, int delaySeconds) {
        // The position is ignored: the clip goes through the same fetch as insert.
        insert(item, delaySeconds);
    }

    public final void remove(ModeTable item) {
    }

    public final PlayItem getFirst() {
        return null;
    }

    public final PlayItem getNext() {
        return null;
    }

    public final void next() {
    }

    public final void previous() {
    }

    public final boolean contains(PlayItem channelInfo) {
        return false;
    }

    /**
     * Nothing to move: clips are kept in memory only while they play.
     */
    public final void reset() {
    }

    /**
     * True while no clip is being fetched or played.
     */
    public final boolean isReady() {
        return pending == null && playing == null;
    }
}
