package unnamed;

/**
 * The persisted settings map under its other names: getValue and getProperty read, setValue and
 * setProperty write.
 */
public interface Nameable extends PersistAccess {
    /**
     * Reads the same map as get.
     */
    String getValue(String key);

    void setValue(String key, String value);

    String getProperty(String key);

    void setProperty(String key, String value);
}
