package unnamed;

/**
 * One request or playlist entry: a plain key/value table.
 */
public class PlayItem extends java.util.Hashtable {

    public PlayItem() {
    }

    /**
     * Shallow copy of this item.
     */
    public PlayItem copy() {
        PlayItem c = new PlayItem();
        java.util.Enumeration e = keys();
        while (e.hasMoreElements()) {
            Object k = e.nextElement();
            // Shallow: the values are shared with the original, and only the table is new.
            c.put(k, get(k));
        }
        return c;
    }
}
