/*
 * Timer that calls back a TransportCallback when a blocking step runs past its timeout; it is
 * armed once, started, reset, retimed and stopped around each step.
 */
package unnamed;

public interface WatchdogTimer {
    void arm(TransportCallback callback, long timeoutMillis, Object arg);

    void start();

    void cancel();

    void reset();

    void setTimeout(long timeoutMillis);

    void stop();
}
