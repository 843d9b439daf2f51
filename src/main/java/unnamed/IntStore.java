package unnamed;

/**
 * An integer value held together with a size, limit, step and tag.
 */
public interface IntStore {
    void setValue(int index);

    void setSize(int size);

    int getValue();

    void setTag(Object tag);

    void setLimit(int limit);

    void setStep(int step);

    int getSize();
}
