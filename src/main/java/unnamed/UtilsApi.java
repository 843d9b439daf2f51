/*
 * Utilities service contract, reached through the registry, that supplies string splitting,
 * timers, stores, device and instance ids, format checks, storage status and the memory manager.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public interface UtilsApi {
    /**
     * Adds the pieces to the given vector; HttpTransport empties the vector before each call.
     */
    boolean split(String string, String delimiter, Vector result);

    boolean containsAll(String text, Hashtable criteria);

    /**
     * Returns a number in 100..100099; the arguments are ignored.
     */
    int nextSequence(int value, int max);

    String getRootName();

    String formatDuration(long durationMillis);

    boolean hasStoreA();

    boolean hasStoreB();

    boolean hasStoreC();

    boolean hasStoreD();

    FileStore getFileStore();

    FileStore newDataInput();

    FileStore getMemStore();

    FileStore wrapBytes(byte[] key);

    /**
     * BaseTransport arms the watchdog with itself as callback and sets its timeout before each
     * blocking step.
     */
    WatchdogTimer getWatchdog();

    Nameable newPersistHash();

    RetryTimer getRetryTimer();

    long freeMemory();

    boolean supportsFormat(String kind, String format);

    String getDeviceId();

    String getInstanceId();

    void setInstanceId(String instanceId);

    void setSequence(int sequence);

    int getSequence();

    NamedItem newNamedItem(String name, int capacity);

    StorageStatus getStorageStatus();

    String buildUuid();

    String buildFileName();

    IntStore getMemoryManager();
}
