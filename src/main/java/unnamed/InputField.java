/*
 * Draws a label with the current text in a box beneath it and, on activation, puts a TextBox on
 * the display whose Ok copies the edited text back and reshows the owning screen. activate must
 * run before commandAction, since it sets both the box and the screen to return to.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A labelled text field, edited in a TextBox when selected. The constraints are TextField's (0
 * ANY, 1 EMAILADDR, 3 PHONENUMBER). The text is never null.
 */
public class InputField extends ScreenItem implements CommandListener {
    private String label;
    private String text = "";
    private final int maxSize;
    private final int constraints;
    private AppScreen screen;
    private TextBox box;

    public InputField(String label) {
        // Up to 256 characters with no input restriction.
        this(label, 256, TextField.ANY);
    }

    public InputField(String label, int maxSize, int constraints) {
        this.label = label;
        this.maxSize = maxSize;
        this.constraints = constraints;
        setFocusable(true);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    int height(int width) {
        // The label line and the box line plus 8 pixels of padding; a 14-pixel font gives 36.
        return 2 * Theme.getInstance().getFont().getHeight() + 8;
    }

    void paint(Graphics g, int y, int width) {
        Font font = Theme.getInstance().getFont();
        g.setFont(font);
        g.drawString(label, 2, y + 2, Graphics.TOP | Graphics.LEFT);
        // The box starts a pixel below the label line and is one font line plus 2 pixels high, so
        // its bottom stays inside height().
        g.drawRect(2, y + font.getHeight() + 3, width - 5, font.getHeight() + 2);
        g.drawString(text, 4, y + font.getHeight() + 4, Graphics.TOP | Graphics.LEFT);
    }

    void activate(AppScreen screen) {
        this.screen = screen;
        // A new box each time, so it starts from the stored text; MIDP throws
        // IllegalArgumentException if that text exceeds maxSize or breaks the constraints.
        box = new TextBox(label, text, maxSize, constraints);
        box.addCommand(new Command("Ok", Command.OK, 1));
        box.setCommandListener(this);
        Display.getDisplay(AppContext.getInstance().getMidlet()).setCurrent(box);
    }

    /**
     * The TextBox's Ok: keeps the text and returns to the screen.
     */
    public void commandAction(Command command, Displayable displayable) {
        setText(box.getString());
        screen.show();
    }
}
