package unnamed;

/**
 * Interface for providing and setting item names.
 * Extends Nameable with the ability to modify the name.
 */
public interface NamedItem extends Nameable {

    /**
     * Returns the name of the item.
     *
     * @return the item name
     */
    String getName();

    /**
     * Sets the name of the item.
     *
     * @param name the name to set
     */
    void setName(String name);

    /**
     * Returns the number of entries held.
     */
    int size();

    /**
     * Removes every entry.
     */
    void clear();

    /**
     * Returns the sub-path for a clip session, or null.
     */
    String getSubPath(String clipSessionId);
}
