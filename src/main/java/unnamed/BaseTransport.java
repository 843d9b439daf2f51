/*
 * Base stream transport that guards blocking stream calls with a watchdog and a retry timer, both
 * taken from the utilities service. The constructor reads a watchdog timeout from the persisted
 * hash, arms the watchdog with this object as its callback and registers itself with the retry
 * timer. Subclasses fill output and input in open, and read resets the watchdog before each
 * blocking read and stops it after. onTimeout cancels the retry timer and, unless close has
 * finished, goes on to onComplete, which stops the watchdog and notifies the one listener set by
 * setListener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.SocketConnection;

public class BaseTransport implements RetryListener, Transport, TransportCallback {
    /**
     * Watchdog timeout in milliseconds; Ports.primaryPort is both its default and its lower bound.
     */
    protected long watchdogTimeout;
    private SocketConnection socket;
    protected DataOutputStream output;
    protected DataInputStream input;
    protected WatchdogTimer watchdog;
    private TransportCallback listener;
    private Object listenerArg;
    /**
     * Set under lock at the start of close so that only the first close call does the teardown.
     */
    private boolean closed;
    private Object lock;
    private RetryTimer timer;
    /**
     * Set only at the very end of close, after both streams are closed; onTimeout checks it, so a
     * timeout during teardown still reaches the listener.
     */
    private boolean closedFlag;
    protected TimingStats timing;

    public BaseTransport() {
        this.watchdogTimeout = Ports.primaryPort;
        this.socket = null;
        this.output = null;
        this.input = null;
        this.watchdog = null;
        this.listener = null;
        this.listenerArg = null;
        this.closed = false;
        this.lock = new Object();
        this.closedFlag = false;
        // The utilities service is looked up under the literal key "UtilsIntf.class.getName()",
        // the same key used everywhere in this code.
        this.watchdog = ((UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()")).getWatchdog();
        Nameable persist = (Nameable) ServiceRegistry.getInstance().lookup("PersistHashIntf");

        try {
            // A missing or non-numeric value throws into the empty catch and leaves the default; a
            // value below the floor is raised to it, so 500 becomes Ports.primaryPort.
            this.watchdogTimeout = Long.parseLong(persist.getValue("TransportFactoryIntf.watchdogtimeout"));
            if (this.watchdogTimeout < Ports.primaryPort) {
                this.watchdogTimeout = Ports.primaryPort;
            }
        } catch (Exception e) {
        }

        // Arming and then stopping leaves the watchdog configured but idle; it is only restarted
        // when the persisted "watchdog" value is anything other than "disabled", including null.
        this.watchdog.arm(this, this.watchdogTimeout, null);
        this.watchdog.stop();
        if (!"disabled".equals(persist.getValue("watchdog"))) {
            this.watchdog.start();
        }

        // The same retry timer gets this object as its listener and through reportError, so its
        // callbacks arrive in onTimeout.
        this.timer = ((UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()")).getRetryTimer();
        this.timer.setListener(this);
        this.timer.reportError(this);
        this.closedFlag = false;
        this.timing = TimingStats.getInstance();
    }

    /**
     * Opens nothing here; a transport created as this base type keeps null streams, so read on it
     * fails.
     */
    public void open(String url, int offset, int length, String method, byte[] body, Hashtable params) {
    }

    public long getLength() {
        return 0L;
    }

    /**
     * Tears down once: a second or concurrent call sees closed and returns at once.
     */
    public void close() {
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }

            this.closed = true;
        }

        // The listener and its argument are cleared only when a watchdog exists; after this,
        // onComplete stops the watchdog but notifies no one.
        if (this.watchdog != null) {
            this.watchdog.cancel();
            this.listener = null;
            this.listenerArg = null;
        }

        // Makes sure the retry timer is scheduled only once, before whichever stream is closed
        // first.
        int scheduled = 0;

        try {
            if (this.output != null) {
                DataOutputStream stream = this.output;
                // The field is cleared before the close, so a failing close still leaves the
                // transport without a stream.
                this.output = null;
                // Keep the retry timer running while the stream closes
                this.timer.schedule(30000L, 0L);
                scheduled = 1;
                stream.close();
            }
        } catch (Exception e) {
        }

        try {
            if (this.input != null) {
                DataInputStream stream = this.input;
                this.input = null;
                // Reached when there was no output stream, so the schedule still happens before
                // the input stream closes.
                if (scheduled == 0) {
                    this.timer.schedule(30000L, 0L);
                }

                stream.close();
            }
        } catch (Exception e) {
        }

        // From here on, onTimeout only cancels the timer and no longer calls onComplete.
        this.closedFlag = true;
    }

    /**
     * Returns the byte count from one read call on input, or -1 at end of stream; an IOException
     * is rethrown as TransportException.
     */
    public final int read(byte[] buffer, int offset, int length) {
        try {
            int count;

            try {
                // Restarts the watchdog window before the blocking call; the finally stops it
                // whether the read succeeds or fails.
                this.watchdog.reset();
                int available;
                // Asks only for what is already buffered when some is: with length 4096 and 1000
                // available it reads up to 1000; with 0 available it asks for the full length and
                // may block.
                if ((available = this.input.available()) > 0 && available < length) {
                    length = available;
                }

                long readStart = System.currentTimeMillis();
                count = this.input.read(buffer, 0, length);
                this.timing.recordIfInRange("read", readStart, System.currentTimeMillis());
            } catch (IOException e) {
                // Only the message is kept; the original IOException is not attached.
                throw new TransportException(e.getMessage());
            } finally {
                if (this.watchdog != null) {
                    this.watchdog.stop();
                }

            }

            return count;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The argument is ignored; the listener always gets the argument given to setListener.
     */
    public final void onComplete(Object arg) {
        this.watchdog.stop();
        if (this.listener != null) {
            this.listener.onComplete(this.listenerArg);
        }

    }

    /**
     * Only one listener is kept; a new call replaces the earlier pair.
     */
    public final void setListener(TransportCallback callback, Object arg) {
        this.listener = callback;
        this.listenerArg = arg;
    }

    /**
     * Cancels the retry timer first, then reports completion unless close has already run to its
     * end.
     */
    public final void onTimeout(Object arg) {
        this.timer.cancel();
        if (!this.closedFlag) {
            this.onComplete(this.listenerArg);
        }

    }

    /**
     * Always 0 at this level; HttpTransport returns the total it parsed.
     */
    public long getPosition() {
        return 0L;
    }

    // Rethrows a checked exception through a method that does not declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
