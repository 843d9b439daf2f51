package unnamed;

/**
 * Interface for providing class name metadata.
 * Provides access to a class identifier for naming operations.
 */
public interface ClassNameHolder {

    /** The class name of this interface. */
    String typeName = ClassNameHolder.class.getName();
}
