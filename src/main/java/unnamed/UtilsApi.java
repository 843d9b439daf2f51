package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Platform helpers covering strings, time, storage, device identity and timers.
 */
public interface UtilsApi {
    boolean split(String string, String delimiter, Vector result);

    boolean encode(String text, Hashtable criteria);

    /**
     * Returns a number in 100..100099; the arguments are ignored.
     */
    int nextSequence(int value, int max);

    String getRootName();

    String formatDuration(long timestampMillis);

    boolean hasStoreA();

    boolean hasStoreB();

    boolean hasStoreC();

    boolean hasStoreD();

    FileStore getFileStore();

    FileStore newDataInput();

    FileStore getMemStore();

    FileStore wrapBytes(byte[] fileStore);

    WatchdogTimer getWatchdog();

    Nameable newPersistHash();

    RetryTimer getRetryTimer();

    long freeMemory2();

    boolean hasPermission(String permission, String defaultValue);

    String getDeviceId();

    String getInstanceId();

    void setStoreName(String userAgent);

    void setSequence(int level);

    int getSequence();

    NamedItem newNamedItem(String key, int params);

    StorageStatus getStorageStatus();

    String buildUuid();

    String buildFileName();

    IntStore getMemoryManager();
}
