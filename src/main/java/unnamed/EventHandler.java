/*
 * One-method callback interface that receives each UiEvent through dispatch.
 */
package unnamed;

public interface EventHandler {
    void dispatch(UiEvent event);
}
