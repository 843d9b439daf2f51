/*
 * Three yes-or-no queries whose answers come from the implementing class.
 */
package unnamed;

public interface StorageStatus {
    boolean isEmulator();

    boolean isConstrained();

    boolean isAvailable();
}
