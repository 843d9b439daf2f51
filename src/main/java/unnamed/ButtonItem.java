package unnamed;

/**
 * A Button under the name the ItemActionListener screens use.
 */
public class ButtonItem extends Button {
    public ButtonItem(String label) {
        super(label);
    }
}
