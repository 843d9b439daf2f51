package unnamed;

import java.util.TimerTask;

/**
 * TimerTask that probes the timer controller when it is not active.
 */
final class ProbeTask extends TimerTask {

    private TimerController owner;

    ProbeTask(TimerController owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            // Probes only when the controller is inactive; errors are dropped so the timer keeps
            // running.
            if (TimerController.isActive(owner)) {
                return;
            }
            TimerController.probe(owner);
        } catch (Exception e) {
        }
    }
}
