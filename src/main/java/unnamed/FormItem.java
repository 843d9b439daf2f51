package unnamed;

/**
 * The base of every item under the name ItemActionListener uses; ScreenItem is the item itself.
 */
public abstract class FormItem {
}
