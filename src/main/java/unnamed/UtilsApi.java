package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Platform helpers covering strings, time, storage, device identity and timers.
 */
public interface UtilsApi {
    boolean split(String string, String delimiter, Vector result);

    boolean matchesAll(String text, Hashtable criteria);

    /**
     * The result is presumably kept within max.
     */
    int clamp(int value, int max);

    String getOsName();

    String formatTime(long timestampMillis);

    boolean isDebugBuild();

    boolean isOfflineMode();

    boolean isLowMemory();

    boolean hasMemoryCard();

    FileStore getFileStore();

    FileStore getTempStore();

    FileStore getCacheStore();

    FileStore wrapStore(byte[] fileStore);

    WatchdogTimer getWatchdog();

    Nameable getPersist();

    RetryTimer getRetryTimer();

    long getTime();

    boolean hasPermission(String permission, String defaultValue);

    String getDeviceId();

    String getInstanceId();

    void setUserAgent(String userAgent);

    void setDebugLevel(int level);

    int getDebugLevel();

    NamedItem getItem(String key, int params);

    StorageStatus getStorageStatus();

    String getPlatformName();

    String getCarrierName();

    IntStore getIntStore();
}
