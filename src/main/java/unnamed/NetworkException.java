/*
 * An IOException subtype that carries only a message string.
 */
package unnamed;

public class NetworkException extends java.io.IOException {
    public NetworkException(String message) {
        super(message);
    }
}
