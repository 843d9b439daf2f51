package unnamed;

/**
 * Interface for managing scheduled retry operations.
 *
 * <p>Implementations schedule and cancel retries and dispatch timeout
 * callbacks through the RetryListener interface.</p>
 */
public interface RetryTimer {

    /**
     * Schedules a retry operation with the specified delay and period.
     *
     * @param initialDelay the initial delay before the first retry in ms
     * @param period the period between subsequent retries in ms
     */
    void schedule(long initialDelay, long period);

    /**
     * Cancels all pending scheduled retry operations.
     */
    void cancel();

    /**
     * Sets the listener that will be notified of timeout events.
     *
     * @param listener the RetryListener to notify
     */
    void setListener(RetryListener listener);

    /**
     * Reports an error to the timer.
     *
     * @param error the error that occurred
     */
    void reportError(Object error);

    /**
     * Checks whether a retry operation is currently scheduled.
     *
     * @return true if a retry is scheduled and pending
     */
    boolean isActive();
}
