/*
 * Keeps a vector of items, with the focused one held as an index, and lays the items out again on
 * each paint, storing their row tops and the top of the item area for pointer hit tests. Taps are
 * therefore matched against the layout of the last paint. Scrolling is clamped only inside paint,
 * so key handling may push scroll out of range and the next paint corrects it. Subclasses hook in
 * by overriding onForward, goBack, handleKey, onHide and paintBackground. Every key press and tap
 * is followed by a repaint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen form drawn by hand: the title, the status line when asked for, a column of items
 * of which one has the focus, and the labels of the two soft keys. The left soft key (-6) calls
 * onForward and the right one (-7) onBack. Other keys reach handleKey as the negated game action
 * (LEFT -2, RIGHT -5, UP -1, DOWN -6, FIRE -8) or, without one, as their code: UP and DOWN move
 * the focus, FIRE activates the focused item and then tells the listener.
 */
public abstract class AppScreen extends ScreenHost {
    /**
     * The focus highlight colour is fixed here and not taken from Theme.
     */
    private static final int FOCUS_COLOR = 0xC8DCF0;
    private final Vector items = new Vector();
    /**
     * -1 when no item is focusable; otherwise the index of a focusable item, except after
     * setFocus, which does not check focusability.
     */
    private int focus = -1;
    /**
     * Set when the focus moves so that the next paint scrolls the focused row into view; paint
     * clears it.
     */
    private boolean revealFocus;
    /**
     * Pixel offset of the item column, clamped by paint to between 0 and the total height minus
     * the visible area.
     */
    private int scroll;
    /**
     * One bar height below the top, or two when the status line shows; recomputed on each paint.
     */
    private int itemsTop;
    /**
     * Prefix sums of row heights from the last paint, with count+1 entries; starting as {0}, it
     * makes a tap before the first paint match no row.
     */
    private int[] tops = new int[1];
    private String leftLabel;
    private String rightLabel;
    private boolean showStatus;
    private ScreenListener screenListener;
    private ItemActionListener actionListener;
    private EventHandler menu;

    public AppScreen() {
        setFullScreenMode(true);
    }

    public void refresh() {
        repaint();
    }

    public int getDisplayWidth() {
        return getWidth();
    }

    public int getDisplayHeight() {
        return getHeight();
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * Only the first focusable item appended takes the focus; later ones leave it where it is.
     */
    public synchronized void append(ScreenItem item) {
        items.addElement(item);
        if (focus < 0 && item.focusable) {
            focus = items.size() - 1;
        }
    }

    /**
     * An item not on the screen is ignored. Removing a row above the focus shifts the focus up,
     * e.g. focus 3 with index 1 removed gives 2; removing the focused row moves the focus to the
     * first focusable row, or to -1.
     */
    public synchronized void remove(ScreenItem item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.removeElementAt(index);
        if (index < focus) {
            focus--;
        } else if (index == focus) {
            focus = -1;
            for (int i = 0; i < items.size() && focus < 0; i++) {
                if (itemAt(i).focusable) {
                    focus = i;
                }
            }
        }
    }

    /**
     * The tops are left as they are until the next paint recomputes them.
     */
    public synchronized void clear() {
        items.removeAllElements();
        focus = -1;
        scroll = 0;
    }

    public ScreenItem itemAt(int index) {
        return (ScreenItem) items.elementAt(index);
    }

    public int getFocusIndex() {
        return focus;
    }

    /**
     * An item not on the screen gives -1 through indexOf, which drops the focus.
     */
    public void setFocus(ScreenItem item) {
        focus = items.indexOf(item);
        revealFocus = true;
    }

    public void setDefault(ScreenItem item) {
        setFocus(item);
    }

    public void setSoftKeys(String left, String right) {
        leftLabel = left;
        rightLabel = right;
        repaint();
    }

    public void setCommands(String left, String right) {
        setSoftKeys(left, right);
    }

    protected String getBackCommand() {
        return rightLabel;
    }

    protected String getForwardCommand() {
        return leftLabel;
    }

    public void setCommandListener(ScreenListener listener) {
        screenListener = listener;
    }

    /**
     * Both listeners may be set at once; activate calls the ScreenListener first.
     */
    public void setCommandListener(ItemActionListener listener) {
        actionListener = listener;
    }

    /**
     * Gives the screen the app menu, which the left soft key opens unless the screen overrides it.
     */
    public void setMenu(EventHandler handler) {
        menu = handler;
    }

    /**
     * Nothing in this program runs a cancellable operation on a screen.
     */
    public boolean isBusy() {
        return false;
    }

    public void onHide() {
    }

    /** The right soft key. */
    protected void onBack() {
        goBack();
    }

    /** The left soft key. */
    protected void onForward() {
        onMenuKey();
    }

    /**
     * A new AppMenu is built on each press; without a handler, the left key does nothing.
     */
    protected void onMenuKey() {
        if (menu != null) {
            new AppMenu(menu).show();
        }
    }

    /**
     * LEFT and RIGHT arrive here too, but only subclasses act on them.
     */
    protected void handleKey(int key) {
        if (key == -Canvas.UP) {
            moveFocus(-1);
        } else if (key == -Canvas.DOWN) {
            moveFocus(1);
        } else if (key == -Canvas.FIRE) {
            activate();
        }
    }

    /**
     * A tap on the soft-key bar acts as that key; a tap on a focusable item selects it.
     */
    protected void onPointerPressed(int x, int y) {
        // The bottom strip, one bar high, is split in half: the left half acts as the left soft
        // key, the right half as the right one.
        if (y >= getHeight() - barHeight()) {
            if (x < getWidth() / 2) {
                onForward();
            } else {
                onBack();
            }
            return;
        }
        // Converts the tap to item-column coordinates, e.g. itemsTop 20, scroll 30 and y 50 give
        // 60; taps on the title or status line come out negative and match no row.
        int position = y - itemsTop + scroll;
        for (int i = 0; i < tops.length - 1; i++) {
            if (position >= tops[i] && position < tops[i + 1] && itemAt(i).focusable) {
                focus = i;
                activate();
                return;
            }
        }
    }

    protected void onSwipe(boolean forward) {
    }

    protected void paintBackground(Graphics g) {
        g.setColor(Theme.getInstance().getBackgroundColor());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void paintContent(Graphics g) {
        Theme theme = Theme.getInstance();
        int width = getWidth();
        int bar = barHeight();
        int bottom = getHeight() - bar;
        paintBackground(g);
        g.setFont(theme.getFont());
        g.setColor(theme.getProgressColor());
        g.fillRect(0, 0, width, bar);
        g.setColor(theme.getBackgroundColor());
        if (getTitle() != null) {
            g.drawString(getTitle(), width / 2, 2, Graphics.TOP | Graphics.HCENTER);
        }
        itemsTop = bar;
        if (showStatus) {
            g.setColor(theme.getTextColor());
            if (Theme.getStatus() != null) {
                g.drawString(Theme.getStatus(), 2, itemsTop + 2, Graphics.TOP | Graphics.LEFT);
            }
            itemsTop += bar;
        }
        int count = items.size();
        // y[i] is the top of row i and y[count] is the total height, e.g. heights 20 and 30 give
        // {0, 20, 50}.
        int[] y = new int[count + 1];
        for (int i = 0; i < count; i++) {
            y[i + 1] = y[i] + itemAt(i).height(width);
        }
        tops = y;
        int area = bottom - itemsTop;
        // Scrolls up when the focused row starts above the view and down when it ends below it,
        // e.g. area 100, y[focus+1] 150 and scroll 0 give scroll 50.
        if (revealFocus && focus >= 0) {
            if (y[focus] < scroll) {
                scroll = y[focus];
            }
            if (y[focus + 1] - scroll > area) {
                scroll = y[focus + 1] - area;
            }
        }
        revealFocus = false;
        // When the content is shorter than the area, this gives a negative value, which the next
        // check turns into 0.
        if (scroll > y[count] - area) {
            scroll = y[count] - area;
        }
        if (scroll < 0) {
            scroll = 0;
        }
        // The clip keeps the rows from painting over the two bars; it is widened again after the
        // loop.
        g.setClip(0, itemsTop, width, area);
        for (int i = 0; i < count; i++) {
            int top = itemsTop + y[i] - scroll;
            if (i == focus) {
                g.setColor(FOCUS_COLOR);
                g.fillRect(0, top, width, y[i + 1] - y[i]);
            }
            g.setColor(theme.getTextColor());
            itemAt(i).paint(g, top, width);
        }
        g.setClip(0, 0, width, getHeight());
        g.setFont(theme.getFont());
        g.setColor(theme.getProgressColor());
        g.fillRect(0, bottom, width, bar);
        g.setColor(theme.getBackgroundColor());
        if (leftLabel != null) {
            g.drawString(leftLabel, 2, bottom + 2, Graphics.TOP | Graphics.LEFT);
        }
        if (rightLabel != null) {
            g.drawString(rightLabel, width - 2, bottom + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }

    protected final synchronized void paint(Graphics g) {
        paintContent(g);
    }

    /**
     * -6 and -7 are taken as the soft keys; getGameAction gives 0 for a key with no game action,
     * so the raw code is passed on instead.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == -6) {
            onForward();
        } else if (keyCode == -7) {
            onBack();
        } else {
            int action = getGameAction(keyCode);
            handleKey(action != 0 ? -action : keyCode);
        }
        repaint();
    }

    protected final void pointerPressed(int x, int y) {
        onPointerPressed(x, y);
        repaint();
    }

    protected final void hideNotify() {
        onHide();
    }

    /**
     * Moves the focus to the next focusable item that way; with none, scrolls by a line.
     */
    private void moveFocus(int step) {
        // With focus at -1, stepping down starts at row 0, while stepping up skips the loop and
        // only scrolls.
        for (int i = focus + step; i >= 0 && i < items.size(); i += step) {
            if (itemAt(i).focusable) {
                focus = i;
                revealFocus = true;
                return;
            }
        }
        // Scrolls by one font line; paint clamps the value, so repeated presses at either end stop
        // moving the view.
        scroll += step * Theme.getInstance().getFont().getHeight();
    }

    private void activate() {
        if (focus < 0) {
            return;
        }
        ScreenItem item = itemAt(focus);
        // The item acts first, so listeners see its new state, such as a toggled ChoiceItem.
        item.activate(this);
        if (screenListener != null) {
            screenListener.handleCommand(item);
        }
        if (actionListener != null) {
            actionListener.onItemAction(item);
        }
    }

    /**
     * The same height is used for the title bar, the status line and the soft-key bar.
     */
    private int barHeight() {
        return Theme.getInstance().getFont().getHeight() + 4;
    }
}
