/*
 * An IOException subtype that carries only a message, for transport failures.
 */
package unnamed;

public class TransportException extends java.io.IOException {
    public TransportException(String message) {
        super(message);
    }
}
