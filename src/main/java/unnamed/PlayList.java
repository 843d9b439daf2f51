/*
 * Queues PlayItem objects and plays them through the player registered as JigseePlayerIntf,
 * listening to that player's events and re-broadcasting them as numbered playlist events. playNext
 * moves from stopped or ended to playing and plays the first queued item, and onEndOfMedia calls
 * playNext again when auto-advance is on. For rtsp items, errors and closes set a retry counter on
 * the item and start the shared RetryTimer; its onTimeout callback counts the counter down and
 * calls playNext when it runs out. initialize must run before use, since setupLists creates the
 * lists and the timer link.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.MediaException;

/**
 * Manages a queue of playable items for sequential playback.
 * Handles playlist state (stopped/playing/ended), item navigation,
 * automatic advance between items, RTSP retry logic, and listener dispatch.
 */
public final class PlayList implements RetryListener,
    PlayerEventListener, PlaybackListener,
    PlayListControl {

    /** Current playlist state (1=stopped, 2=playing, 3=ended). */
    private int state;
    /**
     * PlayListListener instances, each told of every event along with the current item.
     */
    private Vector listeners;
    /**
     * Playback order; playNext always takes the first element.
     */
    private Vector items;
    /**
     * Item last started by playNext, which also stores the retry state under rtspretry and
     * invalid.
     */
    private PlayItem current;
    /**
     * The same items indexed by their key value; addItem skips indexing when the lookup or put
     * fails, for example when a missing key makes Hashtable.put throw.
     */
    private Hashtable itemsByKey;
    private boolean autoAdvance;
    /**
     * Shared timer from UtilsApi; this list is its listener, so once a retry is scheduled
     * onTimeout fires every second.
     */
    private RetryTimer retryTimer;
    private ServiceRegistry services;

    /**
     * Creates a new PlayList with default state (stopped).
     * Playback components are initialized via initialize().
     */
    public PlayList() {
        // 1 means stopped, so the first playNext is allowed to start.
        state = 1;
        services = ServiceRegistry.getInstance();
        current = null;
        itemsByKey = new Hashtable();
        autoAdvance = true;
    }

    /**
     * Registers this playlist and sets up its lists.
     */
    public final void initialize() {
        services.registerWithDependencies("PlayListIntf", this, null);
        setupLists();
    }

    private void setupLists() {
        items = new Vector();
        listeners = new Vector();
        // Each call rebinds the shared retry timer's listener to this list, so timeouts go to
        // whichever list or copy ran setup last.
        retryTimer = ((UtilsApi)services.lookup("UtilsIntf.class.getName()"))
                .getRetryTimer();
        retryTimer.setListener(this);
    }

    /**
     * @see PlayListControl#addListener
     */
    public final void addListener(PlayListListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /**
     * Event codes used here: 1 started, 2 end of media, 3 list empty, 4 stopped, 5 progress, and 6
     * error with the exception as data.
     */
    private void notifyListeners(int event,
                                 Object data) {
        for (int i = 0; i < listeners.size(); ++i) {
            PlayListListener listener = (PlayListListener)listeners
                    .elementAt(i);
            listener.onPlayListEvent(event, current, data);
        }
    }

    /**
     * @see PlayListControl#addItem
     */
    public final void addItem(PlayItem toAdd) {
        synchronized (this) {
            items.addElement(toAdd);
            try {
                itemsByKey.put(toAdd.get("key"), toAdd);
            } catch (Exception e) {
            }
        }
    }

    /**
     * @see PlayListControl#removeItem
     */
    public final void removeItem(PlayItem toRemove) {
        try {
            synchronized (this) {
                items.removeElement(toRemove);
                itemsByKey.remove(toRemove.get("key"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * @see PlayListControl#clearItems
     */
    public final void clearItems() {
        // Empties the queue and marks the list stopped without stopping the player.
        items.removeAllElements();
        state = 1;
    }

    /**
     * @see PlayListControl#pause
     */
    public final void pause() {
        // Detaches from the player before stopping it, so events raised by the stop are not
        // handled here and the playlist state is left as it was.
        PlayerControl player = (PlayerControl)services
                .lookup("JigseePlayerIntf");
        player.removeListener(this);
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    /**
     * @see PlayListControl#playNext
     */
    public final void playNext()
        throws Exception
    {
        // The state check and item choice are synchronized so that two concurrent calls cannot
        // both start; a call while already playing (state 2) returns without effect.
        try {
            String url = null;
            Long offset = null;
            synchronized (this) {
                if (items.isEmpty()) {
                    // An empty list throws, and the catch below resets the state to 1 before
                    // rethrowing.
                    throw new EmptyPlayListException(
                        "Play list is empty");
                }
                switch (state) {
                    case 1:
                    case 3:
                        state = 2;
                        current = (PlayItem)items.firstElement();
                        url = (String)current.get("PlayListIntf.localfileurl");
                        break;
                    default:
                        return;
                }
            }
            PlayerControl player = (PlayerControl)services
                .lookup("JigseePlayerIntf");
            // The listener is added before play so the started event of the new clip is heard; the
            // player ignores duplicates.
            player.addListener(this);
            // The ts value becomes the tsKey string, so 12 gives "12"; with no ts entry "0" is
            // sent.
            offset = (Long)current.get("ts");
            String key = "0";
            if (offset != null) {
                key = offset.toString();
            }
            player.play(url, key, current);
        } catch (Exception e) {
            // Any failure, including one from the player, returns the list to stopped so a later
            // playNext can try again.
            state = 1;
            throw e;
        }
    }

    /**
     * @see PlayListControl#setAutoAdvance
     */
    public final void setAutoAdvance(boolean auto) {
        autoAdvance = true;
    }

    /**
     * @see PlayListControl#stopPlayback
     */
    public final void stopPlayback() {
        // The state is set before stopping, so events raised by the stop see it as stopped;
        // listeners then get event 4.
        state = 1;
        PlayerControl player = (PlayerControl)services
            .lookup("JigseePlayerIntf");
        player.stop();
        notifyListeners(4, null);
    }

    /**
     * @see PlayerEventListener#onStarted
     */
    public final void onStarted() {
        notifyListeners(1, null);
    }

    /**
     * @see PlayerEventListener#onEndOfMedia
     */
    public final void onEndOfMedia() {
        // Ended state 3 lets playNext start again. Event 2 goes out first, then event 3 if the
        // queue is empty; otherwise auto-advance plays on and reports a failure as event 6.
        state = 3;
        notifyListeners(2, null);
        if (items.isEmpty()) {
            notifyListeners(3, null);
            return;
        }
        if (!autoAdvance) {
            return;
        }
        try {
            playNext();
        } catch (Exception e) {
            notifyListeners(6, e);
        }
    }

    /**
     * @see PlayerEventListener#onError
     */
    public final void onError(Object e) {
        // rtsp items get three retry ticks on a one-second timer; a null current or URL is caught,
        // and every case reports event 6.
        state = 1;
        try {
            String url = (String)current
                .get("PlayListIntf.localfileurl");
            if (url.startsWith("rtsp://")) {
                current.put("rtspretry", "3");
                retryTimer.schedule(1000L, 1000L);
            }
        } catch (Exception error) {
        }
        notifyListeners(6, e);
    }

    /**
     * @see PlayListCommon#createCopy
     */
    public final Object createCopy() {
        // Returns an empty list that is set up but not registered, so it cannot be reached under
        // PlayListIntf.
        PlayList newList = new PlayList();
        newList.setupLists();
        return newList;
    }

    /**
     * @see PlayListControl#size
     */
    public final int size() {
        return items.size();
    }

    /**
     * @see PlayerEventListener#onPlayerStopped
     */
    public final void onPlayerStopped() {
        state = 1;
        notifyListeners(4, null);
    }

    /**
     * Pauses the player, ignoring failures.
     */
    public final void pauseCurrent() {
        try {
            PlayerControl player = (PlayerControl)services
                .lookup("JigseePlayerIntf");
            player.pause();
        } catch (Exception error) {
        }
    }

    /**
     * @see PlayListControl#isPaused
     */
    public final boolean isPaused() {
        PlayerControl player = (PlayerControl)services
                .lookup("JigseePlayerIntf");
        return player.isPaused();
    }

    /**
     * @see PlayListControl#pausePlayer
     */
    public final void pausePlayer() throws MediaException {
        PlayerControl player = (PlayerControl)services
                .lookup("JigseePlayerIntf");
        player.pause();
    }

    /**
     * @see PlayListControl#resumePlayer
     */
    public final void resumePlayer() throws MediaException {
        PlayerControl player = (PlayerControl)services
                .lookup("JigseePlayerIntf");
        player.resume();
    }

    /**
     * Resumes the player, ignoring failures.
     */
    public final void resumeQuietly() {
        try {
            PlayerControl player = (PlayerControl)services
                .lookup("JigseePlayerIntf");
            player.resume();
        } catch (Exception error) {
        }
    }

    /**
     * Marks the current item as invalid and cancels pending retries.
     */
    public final void markInvalid() {
        // The invalid mark makes onPlayerClosed and onTimeout return early for this item; a null
        // current is absorbed by the catch.
        try {
            current.put("invalid", "true");
            retryTimer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * @see PlayerEventListener#retryOnError
     */
    public final void retryOnError() {
        // Non-rtsp items, or a failure while reading the URL, fall through to onEndOfMedia so
        // playback moves on.
        try {
            String url = (String)current.get("PlayListIntf.localfileurl");
            if (url.startsWith("rtsp://")) {
                current.put("rtspretry", "3");
                retryTimer.schedule(1000L, 1000L);
                return;
            }
        } catch (Exception e) {
        }
        onEndOfMedia();
    }

    /**
     * @see PlayerEventListener#onProgress
     */
    public final void onProgress(Long seconds) {
        try {
            notifyListeners(5, seconds);
        } catch (Exception e) {
        }
    }

    /**
     * @see PlayerEventListener#onPlayerClosed
     */
    public final void onPlayerClosed() {
        try {
            state = 1;
            // An item marked invalid by markInvalid is not retried when its player closes.
            if (current.containsKey("invalid")) {
                return;
            }
            String url = (String)current.get("PlayListIntf.localfileurl");
            if (url.startsWith("rtsp://")) {
                current.put("rtspretry", "3");
                retryTimer.schedule(1000L, 1000L);
            }
        } catch (Exception error) {
        }
    }

    /**
     * @see RetryListener#onTimeout
     */
    public final void onTimeout(Object cause) {
        // Counts down the retry budget once per tick: rtspretry 3 becomes 2, then 1, and on the
        // third tick it is removed, the timer is cancelled and playNext runs. An item with no
        // rtspretry entry has nothing to retry.
        try {
            if (current.containsKey("invalid")) {
                return;
            }
            String retryStr = (String)current.get("rtspretry");
            if (retryStr == null) {
                return;
            }
            int retries = Integer.parseInt(retryStr);
            retries--;
            if (retries <= 0) {
                current.remove("rtspretry");
                retryTimer.cancel();
                // playNext only starts from state 1 or 3; onError and onPlayerClosed set 1 before
                // scheduling, so the retry goes ahead, and its failures are swallowed here.
                playNext();
            } else {
                current.put("rtspretry", new StringBuffer().append("").append(retries)
                            .toString());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates the player's video display, ignoring failures.
     */
    public final void refreshDisplay() {
        // Looks up the player each time, so a missing registration is absorbed by the catch.
        try {
            PlayerControl player = (PlayerControl)services
                .lookup("JigseePlayerIntf");
            player.updateVideoDisplay();
        } catch (Exception error) {
        }
    }

    /**
     * Updates the player's video display, ignoring failures.
     */
    public final void refreshDisplayQuietly() {
        try {
            PlayerControl player = (PlayerControl)services
                .lookup("JigseePlayerIntf");
            player.updateVideoDisplay();
        } catch (Exception error) {
        }
    }
}
