package unnamed;

/**
 * Receives the soft key chosen on an alert: onShow for the right (back) key, onDismiss for the
 * left (forward) key.
 */
public interface AlertListener {
    void onShow(int code);

    void onDismiss(int code);
}
