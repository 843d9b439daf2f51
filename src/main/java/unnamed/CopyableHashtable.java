/*
 * Hashtable-based play item whose copy builds a new instance with the same owner and puts every
 * key with its existing value object, so the copy is shallow and the values are shared.
 */
package unnamed;

import java.util.Enumeration;

public final class CopyableHashtable extends PlayItem {
    private TransportManager owner;

    public CopyableHashtable(TransportManager owner) {
        this.owner = owner;
    }

    public final PlayItem copy() {
        CopyableHashtable copy = new CopyableHashtable(this.owner);
        Enumeration keys = keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            copy.put(key, get(key));
        }

        return copy;
    }
}
