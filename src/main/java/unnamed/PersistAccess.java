package unnamed;

/**
 * Persisted string settings: read, write and remove by key.
 */
public interface PersistAccess {
    String get(String key);

    void put(String key, String value);

    void set(String key, String value);

    /**
     * Gives the value stored for the key.
     */
    String resolve(String key);

    void remove(String key);
}
