package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The player screen ("JigseePlayerScreenIntf"): the clip's title, the player state, the elapsed
 * time from progress events and the key labels. Its keys go to its TimerController, and its show,
 * hide and size changes go to its PlaybackListeners.
 */
public final class PlayerCanvas extends Canvas implements PlayerScreen {

    private final Vector listeners = new Vector();
    private final TimerController controller = new TimerController(this);
    private String title = "";
    private String status = "";
    /** Whole seconds from the last progress event, -1 before the first. */
    private long elapsed = -1L;
    private int volume;

    /**
     * Full-screen, so the device hands both soft keys to keyPressed.
     */
    public PlayerCanvas() {
        setFullScreenMode(true);
    }

    /**
     * Shows the screen for a new clip.
     */
    final void open(String clipTitle) {
        title = clipTitle;
        status = "Loading...";
        elapsed = -1L;
        // Recomputed for each clip from AppState; until setVolume is called, the screen shows this
        // level.
        volume = AppState.getInstance(AppContext.getInstance()).getMaxCount() * 15;
        showScreen();
    }

    final void setStatus(String text) {
        status = text;
        repaint();
    }

    final void setElapsed(long seconds) {
        elapsed = seconds;
        repaint();
    }

    final void setVolume(int level) {
        volume = level;
        repaint();
    }

    final void markInvalid() {
        // Tells every listener that the current clip is invalid.
        notifyListeners(3);
    }

    /**
     * 1 resume, 2 pause, 3 mark invalid, otherwise refresh the video display.
     */
    private void notifyListeners(int what) {
        // The listeners are called in the order they were added, on the caller's thread.
        for (int i = 0; i < listeners.size(); ++i) {
            PlaybackListener listener = (PlaybackListener) listeners.elementAt(i);
            if (what == 1) {
                listener.resumeQuietly();
            } else if (what == 2) {
                listener.pauseCurrent();
            } else if (what == 3) {
                listener.markInvalid();
            } else {
                listener.refreshDisplay();
            }
        }
    }

    public final void addListener(PlaybackListener listener) {
        // Duplicates are skipped, so each listener gets an event only once.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public final void removeListener(PlaybackListener listener) {
        listeners.removeElement(listener);
    }

    public final void showScreen() {
        Display.getDisplay(AppContext.getInstance().getMidlet()).setCurrent(this);
    }

    public final void hideScreen() {
        // Stops the keys and pauses playback without changing what the display shows.
        onHide();
    }

    public final Canvas getCanvas() {
        return this;
    }

    public final void refresh() {
        repaint();
    }

    public final void onShow() {
        // The controller starts before the listeners resume, so keys work as soon as playback
        // does.
        controller.start();
        notifyListeners(1);
    }

    public final void onHide() {
        // The controller stops before the listeners pause, so no key reaches a paused player.
        controller.stop();
        notifyListeners(2);
    }

    /**
     * The height of the title line, above the video.
     */
    public final int getTop() {
        return Font.getDefaultFont().getHeight() + 2;
    }

    protected final void showNotify() {
        // The display calls this whenever the canvas becomes visible, so showing the screen
        // resumes the clip.
        onShow();
    }

    protected final void hideNotify() {
        onHide();
    }

    protected final void sizeChanged(int w, int h) {
        // Code 0 makes every listener refresh its video area for the new size.
        notifyListeners(0);
        repaint();
    }

    /**
     * -6 (left soft key) toggles full screen, -7 (right soft key) is Back.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == -7) {
            controller.back();
        } else if (keyCode == -6) {
            controller.toggleFullScreen();
        } else {
            // Other keys are mapped to game actions first, so each device's own key codes work.
            controller.onAction(getGameAction(keyCode));
        }
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        int line = getTop();
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
        // Rows step by one title line: status in row 2, time in row 3, volume in row 4.
        g.drawString(status, 2, 2 * line, Graphics.TOP | Graphics.LEFT);
        if (elapsed >= 0L) {
            // The seconds are padded to two digits, so 125 is shown as "2:05".
            long s = elapsed % 60L;
            g.drawString((elapsed / 60L) + (s < 10L ? ":0" : ":") + s, 2, 3 * line,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("Volume " + volume, 2, 4 * line, Graphics.TOP | Graphics.LEFT);
        g.drawString("Full", 2, h - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Pause/Play", w / 2, h - 1, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("Back", w - 2, h - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
