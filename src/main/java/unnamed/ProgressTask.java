package unnamed;

import java.util.TimerTask;

/**
 * TimerTask that dispatches periodic progress updates during playback.
 * Reports current playback position (in seconds) to registered listeners
 * via the progress event notification system.
 */
final class ProgressTask extends TimerTask {

    private final JigseePlayer player;

    ProgressTask(JigseePlayer player) {
        this.player = player;
    }

    /**
     * Mirrors the player's stopped flag, so no ticks are sent while paused.
     */
    public final void run() {
        if (!player.isProgressRunning()) {
            return;
        }
        long currentPosition = 0L;
        long progress;
        try {
            long mediaTime = player.getPlayer().getMediaTime();
            // getMediaTime returns microseconds; two divisions by 1000 give whole seconds, e.g.
            // 2,500,000 gives 2.
            currentPosition = mediaTime / 1000L;
            progress = currentPosition / 1000L;
            // Second zero is never reported; a missing player just skips the tick.
            if (progress > 0L) {
                player.dispatchEvent("progress", new Long(progress));
            }
        } catch (Exception error) {
        }
    }

}
