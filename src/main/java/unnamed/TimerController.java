package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;

/**
 * Controller of the player screen: runs its tick and probe timer, turns its keys into player
 * commands, and on Back stops the play list on a BackgroundWorker.
 */
final class TimerController {

    private final PlayerCanvas screen;
    private Timer timer;
    private boolean busy;
    private boolean fullScreen;

    TimerController(PlayerCanvas screen) {
        this.screen = screen;
    }

    /**
     * Starts the tick (repaint) and probe (player state) tasks, once a second.
     */
    final void start() {
        // Stopping first keeps a second start from leaving an older timer running.
        stop();
        timer = new Timer();
        // Both tasks share one Timer, so stop cancels both; they first run a second after start.
        timer.schedule(new TickTask(this), 1000L, 1000L);
        timer.schedule(new ProbeTask(this), 1000L, 1000L);
    }

    final void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * FIRE pauses or resumes, UP and DOWN move the volume by one step.
     */
    final void onAction(int action) {
        PlayerControl player = player();
        try {
            if (action == Canvas.FIRE) {
                if (player.isPaused()) {
                    player.resume();
                } else {
                    player.pause();
                }
            } else if (action == Canvas.UP) {
                screen.setVolume(player.increaseVolume());
            } else if (action == Canvas.DOWN) {
                screen.setVolume(player.decreaseVolume());
            }
        } catch (Exception e) {
        }
        // Probes at once so the status follows the key without waiting for a tick, even when the
        // command threw.
        probe(this);
    }

    final void toggleFullScreen() {
        // Keeps its own flag instead of asking the player, so it starts windowed and flips on each
        // call.
        fullScreen = !fullScreen;
        player().setFullScreen(fullScreen);
    }

    /**
     * Marks the current item invalid, then stops the play list off the UI thread.
     */
    final void back() {
        // busy blocks a second Back while the worker runs, and stays set until setBusy(false).
        if (busy) {
            return;
        }
        busy = true;
        // Marked on the calling thread, before the worker starts.
        screen.markInvalid();
        new BackgroundWorker(this).start();
    }

    private static PlayerControl player() {
        return (PlayerControl) ServiceRegistry.getInstance().lookup("JigseePlayerIntf");
    }

    static void tick(TimerController owner) {
        owner.screen.repaint();
    }

    static boolean isActive(TimerController owner) {
        return owner.busy;
    }

    /**
     * Reads the state shown from the player: loading until it holds an item, then paused or
     * playing.
     */
    static void probe(TimerController owner) {
        PlayerControl player = player();
        owner.screen.setStatus(player.getCurrentItem() == null ? "Loading..."
                : player.isPaused() ? "Paused" : "Playing");
    }

    static void setStatus(TimerController owner, String status) {
        owner.screen.setStatus(status);
    }

    static PlayListControl getControl(TimerController owner) {
        return (PlayListControl) ServiceRegistry.getInstance().lookup("PlayListIntf");
    }

    static void setBusy(TimerController owner, boolean busy) {
        owner.busy = busy;
    }
}
