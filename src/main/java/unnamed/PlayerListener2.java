/*
 * Callback told which play item has become current.
 */
package unnamed;

public interface PlayerListener2 {
    void onItemChanged(PlayItem item);
}
