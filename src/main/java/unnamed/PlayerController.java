/*
 * Playlist controller contract: add, remove and clear items, step with next and previous, count
 * them, name the list and report the current item to one PlayerListener2.
 */
package unnamed;

public interface PlayerController extends PlayListCommon {
	void addItem(PlayItem item);

	void clear();

	void removeItem(PlayItem item);

	void next();

	void previous();

	int getCount();

	void setListener(PlayerListener2 listener);

	void setName(String name);

	PlayItem getCurrentItem();
}
