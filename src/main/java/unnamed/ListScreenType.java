package unnamed;

/**
 * The promo channel's list.
 */
public final class ListScreenType extends ThumbListScreen {
    public ListScreenType() {
        super(2);
    }

    /**
     * Puts the promo channel's list on this screen.
     */
    public final void addPromo(ItemTable list) {
        // The list is laid out by ThumbListScreen.build.
        build(list);
    }
}
