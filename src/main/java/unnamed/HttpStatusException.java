/*
 * An IOException subtype that carries only a message string.
 */
package unnamed;

public class HttpStatusException extends java.io.IOException {
    public HttpStatusException(String message) {
        super(message);
    }
}
