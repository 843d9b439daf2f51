package unnamed;

/**
 * The transfer chunk size, moved by read and write outcomes and by a configuration element.
 */
public interface IntStore {
    void onRead(int read);

    void onWrite(int size);

    int getRecordLen();

    void applyConfig(Object tag);

    void setMaxSize(int limit);

    void setMinPercent(int percent);

    int getSize();
}
