/*
 * A checked exception carrying only a message; callers must catch or declare it.
 */
package unnamed;

public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }
}
