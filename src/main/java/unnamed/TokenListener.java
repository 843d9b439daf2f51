/*
 * Callback that receives a token object once it is ready.
 */
package unnamed;

public interface TokenListener {
    void onTokenReady(Object token);
}
