package unnamed;

/**
 * The application properties ("PropertiesIntf").
 */
public interface PropertiesService {
    /**
     * Gives the application's version string.
     */
    String getVersion();

    String getProperty(String key);

    String getPlatform();
}
