/*
 * Plays media through the MIDP Media API and passes player events on to registered listeners. play
 * checks the URL scheme, releases any previous player and hands loading to a PlayerLoader thread.
 * That thread builds the Player and calls back into startPlayback, notifyError and the package
 * accessors. playerUpdate then receives Player events: on start it runs a one-second ProgressTask
 * timer, on end of media or error it releases the player, and it forwards each event through
 * notifyListeners. Volume is a level moved in steps of 15, and its step count is stored in
 * AppState. Video placement is computed once per clip and cached in the layout fields.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Central media player engine coordinating playback of local files, in-memory
 * data, and RTSP streams using J2ME MIDP 2.0 Media API.
 *
 * <p>Handles player lifecycle management, playback state control, volume
 * adjustment, fullscreen video display, and listener notification dispatching.
 */
public final class JigseePlayer implements PlayerControl, PlayerListener {

    /**
     * Runs ProgressTask once a second while a clip plays; releasePlayer cancels it and sets it to
     * null, and each started event replaces it.
     */
    private Timer progressTimer;
    /**
     * ProgressTask reads this before each report; the stopped event clears it and the started
     * event sets it again.
     */
    private boolean progressRunning = true;
    /**
     * Volatile because PlayerLoader sets it on its own thread while UI and listener calls read it.
     */
    private volatile Player player;
    /**
     * play sets this before loading begins and releasePlayer clears it, so it is null whenever no
     * clip has been requested.
     */
    private volatile PlayItem currentItem;
    /**
     * Tracks a user pause: pause sets it, while resume and startPlayback clear it, and
     * deviceAvailable checks it before restarting.
     */
    private boolean paused;
    /**
     * Keeps the volume as a step count; the stored value times 15 gives the level, so 4 steps
     * restore level 60.
     */
    private AppState volumeStore;
    /**
     * Current volume level, kept between 0 and 100 and moved in steps of 15.
     */
    private int volumeLevel;
    private Vector listeners;
    /**
     * Static flags that cache the computed layouts; startPlayback resets both so that each new
     * clip recomputes them.
     */
    private static boolean fullScreenLayoutDone;
    private static boolean windowLayoutDone;
    /**
     * Geometry applied when fullScreen is false, set together by updateVideoDisplay.
     */
    private int fullWidth;
    private int fullHeight;
    private int fullX;
    private int fullY;
    /**
     * Geometry applied when fullScreen is true.
     */
    private int displayWidth;
    private int displayHeight;
    private int displayX;
    private int displayY;
    private ServiceRegistry services;
    private boolean fullScreen;
    /**
     * releasePlayer and PlayerLoader check this before they look up the download service.
     */
    private volatile boolean retryEnabled;

    /**
     * Creates a new JigseePlayer instance with default state.
     * Playback components are initialized via initialize().
     */
    public JigseePlayer() {
        services = ServiceRegistry.getInstance();
        AppContext context = AppContext.getInstance();
        volumeStore = AppState.getInstance(context);
        // Restores the saved volume, so a stored count of 5 gives level 75.
        volumeLevel = volumeStore.getMaxCount() * 15;
        retryEnabled = true;
        fullScreen = true;
        progressRunning = true;
        // A timer exists from the start, so releasePlayer has one to cancel before the first clip
        // plays.
        progressTimer = new Timer();
    }

    /**
     * Registers this player and resets its listeners and state.
     */
    public final void initialize() {
        // Registers under the name that PlayList and other components use to look up this player.
        services.registerWithDependencies("JigseePlayerIntf", this, null);
        // initialize must run before addListener or any event dispatch, because the listener
        // vector is only created here.
        listeners = new Vector();
        paused = false;
        currentItem = null;
    }

    /**
     * @see PlayerControl#disableRetry
     */
    public final void disableRetry(boolean enabled) {
        retryEnabled = false;
    }

    /**
     * @see PlayerControl#setFullScreen
     */
    public final boolean setFullScreen(boolean full) {
        this.fullScreen = full;
        return fullScreen;
    }

    /**
     * @see PlayerControl#updateVideoDisplay
     */
    public final void updateVideoDisplay() {
        // Can be called at any time; with no player it returns without touching the display.
        if (player == null) {
            return;
        }
        // An UNREALIZED or CLOSED player has no usable VideoControl, so
        // layout is skipped.
        if (player.getState() == Player.UNREALIZED) {
            return;
        }
        if (player.getState() == Player.CLOSED) {
            return;
        }
        // Any failure while placing the video is swallowed and leaves the display as it was, for
        // example a missing control, or a zero source width that makes the integer division throw.
        try {
            VideoControl vc = (VideoControl)player
                    .getControl("VideoControl");
            // Sizes from the canvas: the width is the canvas height and the height is getTop
            // scaled by the source aspect. For example, height 320, top 176, width 240 and source
            // 176x144 give a size of 320x144 and a y of 120 - 72 = 48.
            if (fullScreen) {
                if (!windowLayoutDone) {
                    VideoControl source = (VideoControl)player
                            .getControl("VideoControl");
                    PlayerScreen canvas = (PlayerScreen)services
                            .lookup("JigseePlayerScreenIntf");
                    displayWidth = canvas.getHeight();
                    displayHeight = canvas.getTop()
                            * source.getSourceHeight()
                            / source.getSourceWidth();
                    displayX = 0;
                    displayY = canvas.getWidth() / 2 - canvas.getTop()
                            * source.getSourceHeight()
                            / source.getSourceWidth() / 2;
                    // Cached until the next clip starts, so later canvas size changes are not
                    // picked up.
                    windowLayoutDone = true;
                }
                vc.setDisplaySize(displayWidth, displayHeight);
                vc.setDisplayLocation(0, displayY);
            } else {
                // Leaves the device's own full-screen mode, so the fields below place the video by
                // hand.
                vc.setDisplayFullScreen(false);
                if (!fullScreenLayoutDone) {
                    VideoControl source = (VideoControl)player
                            .getControl("VideoControl");
                    PlayerScreen canvas = (PlayerScreen)services
                            .lookup("JigseePlayerScreenIntf");
                    // When the screen is taller than it is wide, the width fills the screen and
                    // the height follows from the scale; otherwise the height fills the canvas and
                    // the width follows.
                    double newWidth = DisplayInfo
                            .getInstance().getScreenWidth();
                    double newHeight;
                    if (DisplayInfo.getInstance()
                            .getScreenHeight() > newWidth) {
                        double scale;
                        if (DisplayInfo.getInstance()
                                .getScreenHeight() >= 208) {
                            // On screens at least 208 tall the scale is truncated to a whole
                            // factor; width 240 with source 176 gives 1, not 1.36. A source
                            // wider than the screen keeps its fraction.
                            scale = (double)((int)newWidth / source.getSourceWidth());
                            if (scale == 0) {
                                scale = newWidth / source.getSourceWidth();
                            }
                        } else {
                            // Short screens keep the exact fractional scale: width 128 with source
                            // 176 gives about 0.727, so the height is about 104.7.
                            scale = newWidth / source.getSourceWidth();
                        }
                        // With the whole scale 1 from a 176x144 source the height is 144, and
                        // fullY becomes half the canvas width minus 72.
                        newHeight = scale * source.getSourceHeight();
                        fullX = 0;
                        fullY = (int)(canvas.getWidth() / 2
                                - newHeight / 2.0D);
                    } else {
                        newHeight = canvas.getWidth();
                        // Integer division truncates the scale, so 220 / 144 gives 1 and the video
                        // keeps its source width; a source taller than that keeps its fraction.
                        newWidth = (double)((int)newHeight / source.getSourceHeight());
                        if (newWidth == 0) {
                            newWidth = newHeight / source.getSourceHeight();
                        }
                        newWidth *= source.getSourceWidth();
                        fullX = (int)(canvas.getHeight() / 2 - newWidth / 2.0D);
                        fullY = (int)(canvas.getWidth() / 2 - newHeight / 2.0D);
                    }
                    // Casting truncates, so a height of 104.7 becomes 104.
                    fullWidth = (int)newWidth;
                    fullHeight = (int)newHeight;
                    fullScreenLayoutDone = true;
                }
                vc.setDisplaySize(fullWidth, fullHeight);
                vc.setDisplayLocation(fullX, fullY);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tears down the current clip: it forgets the item, cancels progress reporting, then stops,
     * deallocates and closes the player. Each step has its own try, so a failure in one still lets
     * the later ones run before player is cleared.
     */
    private void releasePlayer() {
        currentItem = null;
        if (progressTimer != null)
        {
          progressTimer.cancel();
          // Nulled so later calls skip the cancel; a cancelled Timer cannot take new tasks, so
          // playerUpdate creates a fresh one on the next started event.
          progressTimer = null;
        }
        try {
            if (player != null) {
                // A CLOSED player needs no teardown.
                if (player.getState() == Player.CLOSED) {
                    player = null;
                } else {
                    try {
                        player.stop();
                    } catch (Exception e) {
                    }
                    try {
                        player.deallocate();
                    } catch (Exception e) {
                    }
                    try {
                        player.close();
                    } catch (Exception e) {
                    }
                    player = null;
                }
            } else {
                player = null;
            }
        } catch (Exception e) {
        }
        if (retryEnabled) {
            services.lookup("FdloadAppIntf");
            return;
        }
    }

    /**
     * @see PlayerControl#addListener
     */
    public final void addListener(
            PlayerEventListener listener) {
        // A listener that is already registered is not added again, so each one gets a single call
        // per event.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.addElement(listener);
    }

        /**
         * @see PlayerControl#removeListener
         */
        public final void removeListener(
            PlayerEventListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Maps each player event name to the matching PlayerEventListener callback, and callbacks run
     * on whichever thread raised the event. Device availability events and unknown names reach no
     * callback, and progress data must be a Long, as ProgressTask sends.
     */
    private void notifyListeners(String event,
                                 Object data) {
        for (int i = 0; i < listeners.size(); ++i) {
            PlayerEventListener listener = (
                    PlayerEventListener)listeners
            .    elementAt(i);
            if (event.equals("progress")) {
                listener.onProgress((Long)data);
            } else if (event.equals("started")) {
                listener.onStarted();
            } else if (event.equals("endOfMedia")) {
                listener.onEndOfMedia();
            } else if (event.equals("closed")) {
                listener.onPlayerClosed();
            } else if (event.equals("deviceUnavailable")
                       || event.equals("deviceAvailable")) {
            } else if (event.equals("error")) {
                listener.retryOnError();
            } else if (event.equals("player_stopped")) {
                listener.onPlayerStopped();
            }
        }
    }

        /**
     * @see PlayerControl#play
     */
    public final void play(final String url,
                           final String tsKey,
                           final PlayItem item)
        throws Exception
        {
            // The previous clip is released before the scheme check, so even a rejected URL stops
            // the current playback.
            releasePlayer();
            
            // Only these four schemes are loaded, and PlayerLoader chooses its storage by the same
            // prefixes.
            if (!url.startsWith("file://")
                && !url.startsWith("mem://")
                && !url.startsWith("rms://")
                && !url.startsWith("rtsp://")) {
                throw new Exception(
                    "Invalid url for playback: "
                        + url);
            }
            // Set before the loader starts, so getCurrentItem reports the requested item while
            // loading is still running.
            this.currentItem = item;
            
            // Load the player on a background thread.
            PlayerLoader loader = new PlayerLoader(
                this, url, item, tsKey);
            // Returns at once; load failures reach listeners through notifyError, not as an
            // exception from this method.
            loader.start();
        }

    /**
     * @see PlayerControl#pause
     */
    public final void pause() throws MediaException {
        // With no player nothing changes and paused keeps its old value.
        if (player == null) {
            return;
        }
        player.stop();
        paused = true;
    }

    /**
     * @see PlayerControl#resume
     */
    public final void resume() throws MediaException {
        if (player == null) {
            return;
        }
        player.start();
        paused = false;
    }

    /**
     * @see PlayerControl#isPaused
     */
    public final boolean isPaused() {
        return paused;
    }

    /**
     * @see PlayerControl#stop
     */
    public final void stop() {
        releasePlayer();
    }

    /**
     * Handles each MIDP player event locally first, then forwards the event name and its data to
     * every listener, including end of media and error after the player has been released.
     */
    public final void playerUpdate(Player player,
                             String what,
                             Object desired) {
        if (what.equals("endOfMedia")) {
            releasePlayer();
        } else if (what.equals("started")) {
            // Applies the kept level on every start, including restarts after a pause or after the
            // device returns.
            int level = volumeLevel;
            try {
                VolumeControl vc = (VolumeControl)this.player
                        .getControl("VolumeControl");
                vc.setLevel(level);
            } catch (Exception ex) {
            }
            // A running timer is cancelled first, so repeated started events, such as those after
            // resume, do not stack two progress tasks.
            if (progressTimer != null) {
              progressTimer.cancel();
              progressTimer = null;
            }
            progressRunning = true;
            progressTimer = new Timer();
            try {
                // The first report comes one second after the start and then one comes every
                // second.
                long interval = 1000L;
                ProgressTask task = new ProgressTask(this);
                progressTimer.scheduleAtFixedRate(task, interval, interval);
            } catch (Exception e) {
            }
        } else if (what.equals("stopped")) {
            // Stops progress reports but keeps the timer, which the next started event replaces.
            progressRunning = false;
        } else if (what.equals("deviceUnavailable")) {
        } else if (what.equals("deviceAvailable")) {
            // Resume failures are ignored and the event is still forwarded below.
            try {
                // A clip the user paused stays paused.
                if (!paused) {
                    resume();
                }
            } catch (Exception e) {
            }
        } else if (what.equals("error")) {
            // The player is released before listeners hear of the error, so their retry logic
            // starts with no player left.
            releasePlayer();
        }
        notifyListeners(what, desired);
    }

    /**
     * @see PlayerControl#increaseVolume
     */
    public final int increaseVolume() {
        // Without a realized player only the kept level moves. Otherwise the level is read back
        // from the VolumeControl, so changes made elsewhere are respected, then raised by 15 and
        // capped at 100; for example 90 becomes 100.
        int level = volumeLevel;
        if (player == null) {
            level += 15;
            if (level > 100) {
                level = 100;
            }
            volumeLevel = level;
        } else if (player.getState() == Player.UNREALIZED) {
            level += 15;
            if (level > 100) {
                level = 100;
            }
            volumeLevel = level;
        } else {
            try {
                VolumeControl vc = (VolumeControl)player
                        .getControl("VolumeControl");
                // If the control is missing or fails, volumeLevel keeps its old value and that
                // value is what gets stored below.
                level = vc.getLevel();
                level += 15;
                if (level > 100) {
                    level = 100;
                }
                volumeLevel = level;
                vc.setLevel(level);
            } catch (Exception e) {
            }
        }
        // Stores the step count by integer division, so a capped level of 100 saves 6 and is later
        // restored as 90.
        volumeStore.setMaxCount(volumeLevel / 15);
        return level;
    }

    /**
     * @see PlayerControl#decreaseVolume
     */
    public final int decreaseVolume() {
        // Mirrors increaseVolume, lowering the level by 15 with a floor of 0.
        int level = volumeLevel;
        if (player == null) {
            level -= 15;
            if (level < 0) {
                level = 0;
            }
            volumeLevel = level;
        } else if (player.getState() == Player.UNREALIZED) {
            level -= 15;
            if (level < 0) {
                level = 0;
            }
            volumeLevel = level;
        } else {
            try {
                VolumeControl vc = (VolumeControl)player
                        .getControl("VolumeControl");
                level = vc.getLevel();
                // 100 is treated as 105, so one step down lands on 90, a multiple of 15, instead
                // of 85.
                if (level == 100) {
                    level = 105;
                }
                level -= 15;
                if (level < 0) {
                    level = 0;
                }
                volumeLevel = level;
                vc.setLevel(level);
            } catch (Exception e) {
            }
        }
        volumeStore.setMaxCount(volumeLevel / 15);
        return level;
    }

    /**
     * @see PlayerControl#isPlaying
     */
    public final boolean isPlaying() {
        // Only a player in the STARTED state counts; a null player, any other state or an
        // exception from getState gives false.
        boolean isPlaying;
        try {
            if (player == null) {
                isPlaying = false;
            } else {
                isPlaying = true;
                if (Player.STARTED != player.getState()) {
                    isPlaying = false;
                    return isPlaying;
                }
            }
        } catch (Exception e) {
            isPlaying = false;
        }
        return isPlaying;
    }

    /**
     * @see PlayerControl#getCurrentItem
     */
    public final PlayItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Package accessors used by PlayerLoader and ProgressTask, which run on their own threads.
     */
    boolean isRetryEnabled() {
        return retryEnabled;
    }

    ServiceRegistry getServices() {
        return services;
    }

    /**
     * PlayerLoader calls this once a Player is created, and again with null after a failed
     * attempt.
     */
    void setPlayer(Player newPlayer) {
        player = newPlayer;
    }

    Player getPlayer() {
        return player;
    }

    boolean isProgressRunning() {
        return progressRunning;
    }

    void dispatchEvent(String event, Object data) {
        notifyListeners(event, data);
    }

    /**
     * Realizes, prefetches and starts the loaded player, setting up the
     * video display for video content and restoring the stored volume.
     */
    void startPlayback(String contentType) throws Exception {
        // PlayerLoader calls this once the Player exists; the listener is added first so that the
        // started event from player.start reaches playerUpdate.
        player.addPlayerListener(this);
        // realize and prefetch only run from the state just before each, so a player that
        // PlayerLoader already realized goes straight to prefetch.
        if (player.getState() == Player.UNREALIZED) {
            player.realize();
        }
        if (player.getState() == Player.REALIZED) {
            player.prefetch();
        }
        // Video types need a VideoControl; without one the exception goes back to PlayerLoader,
        // which stops playback and reports an error.
        if (contentType.startsWith("video/")) {
            VideoControl vc = (VideoControl)player
                    .getControl("VideoControl");
            if (vc == null) {
                throw new VideoControlException("Device does not support video control");
            }
            PlayerScreen canvas = (PlayerScreen)services
                    .lookup("JigseePlayerScreenIntf");
            canvas.refresh();
            try {
                // Direct video needs the Canvas; a failure here is ignored and display setup
                // continues.
                vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas.getCanvas());
            } catch (Exception e) {
            }
            vc.setVisible(true);
            // Starts windowed; updateVideoDisplay then applies the layout for the current
            // fullScreen flag.
            vc.setDisplayFullScreen(false);
            // A new clip may have another source size, so both layouts are worked out again.
            windowLayoutDone = false;
            fullScreenLayoutDone = false;
            updateVideoDisplay();
        }
        VolumeControl volume = (VolumeControl)player
                .getControl("VolumeControl");
        // When the player has no VolumeControl the level is left to the device and volumeLevel is
        // not reloaded.
        if (volume != null) {
            volumeLevel = volumeStore.getMaxCount() * 15;
            volume.setLevel(volumeLevel);
        }
        // paused is cleared only after start succeeds, so a fresh clip does not report itself as
        // paused.
        player.start();
        paused = false;
    }

    /**
     * Reports a playback failure to every registered listener.
     */
    void notifyError(Exception error) {
        // Calls onError on each listener in registration order with the exception as given;
        // PlayerLoader has already called stop, so listeners see no player.
        for (int i = 0; i < listeners.size(); ++i) {
            PlayerEventListener listener = (PlayerEventListener)listeners
                    .elementAt(i);
            error.toString();
            listener.onError(error);
        }
    }
}
