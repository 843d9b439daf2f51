package unnamed;

/**
 * Called when the focused item of a screen is activated.
 */
public interface ItemActionListener {
    /**
     * The item comes typed as its FormItem base.
     */
    void onItemAction(FormItem item);
}
