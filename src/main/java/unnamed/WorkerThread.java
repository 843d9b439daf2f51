package unnamed;

/**
 * Thread that sleeps for a delay and then fires a callback once, provided it is still
 * armed and running.
 */

public final class WorkerThread implements Runnable, WatchdogTimer {

	private boolean running;
	private long delay;
	private long startdelay;
	private TransportCallback callback;
	private Thread thread;
	private boolean armed;
	private Object callbackParam;
	private static boolean fiddle = false;

	/**
	 * Stores the callback and the delay and arms the timer. The thread itself is started separately.
	 * @param callback --the object to notify
	 * @param delay    --the delay in ms
	 */
	public final void arm(TransportCallback callback, long delay, Object callbackParam) {
		this.delay = delay;
		this.startdelay = delay;
		this.running = true;
		this.callback = callback;
		this.armed = true;
		// the callback always receives null
		this.callbackParam = null;
	}

	/**
	 * Stops the timer loop.
	 */
	public final void cancel() {
		try {
			this.running = false;
			if (this.thread != null) this.thread.interrupt();
		} catch (Exception e) {
			// was not running
		}
	}

	public final void reset() {
		this.delay = this.startdelay;
		this.armed = true;
	}

	public final void setTimeout(long delay) {
		this.delay = delay;
		this.armed = true;
	}

	public final void stop() {
		this.armed = false;
	}

	public final void start() {
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * Sleeps for the delay period; if still armed and running, ends the loop and fires the callback.
	 */
	public final void run() {

		while (this.running) {

			try {
				// An interrupt from stop lands in the catch block and the loop then rechecks
				// running; a delay change takes effect only on the next sleep.
				Thread.sleep(this.delay);

				// While disarmed the thread keeps sleeping and looping without firing.
				if (!this.armed) {
					continue;
				}

				if (!this.running) {
					continue;
				}

				this.running = false;

				this.callback.onComplete(this.callbackParam);

			} catch (Exception e) {
			}
		}
	}
}
