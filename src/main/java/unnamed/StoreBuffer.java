package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The retry timer: after the delay, and then every period unless it is 0, hands the object given
 * to reportError to the listener's onTimeout. Each schedule runs on a new Timer, so the timer can
 * be scheduled again after cancel.
 */
public final class StoreBuffer implements RetryTimer {
	private Timer timer = null;
	private RetryListener listener;
	private Object data;
	private boolean active = false;

	public StoreBuffer() {
	}

	public final synchronized void schedule(long initialDelay, final long period) {
		// Cancels any earlier schedule first, so only one runs; a cancelled Timer cannot be
		// reused, hence the new one.
		cancel();
		active = true;
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// A one-shot run clears active before the callback, so the listener sees
				// isActive() false and may schedule again.
				if (period <= 0) {
					active = false;
				}
				listener.onTimeout(data);
			}
		};
		if (period > 0) {
			timer.schedule(task, initialDelay, period);
		} else {
			timer.schedule(task, initialDelay);
		}
	}

	public final synchronized void cancel() {
		active = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public final void setListener(RetryListener listener) {
		this.listener = listener;
	}

	public final void reportError(Object error) {
		// Read when the task fires, so a later call changes what a pending timeout delivers.
		this.data = error;
	}

	public final boolean isActive() {
		return active;
	}
}
