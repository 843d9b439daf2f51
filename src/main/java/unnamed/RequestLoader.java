package unnamed;

import java.util.Vector;

/**
 * The request loader ("XqIntf"): a queue of requests whose next() hands the head to the
 * listener, the SyncEngine, which sends it on.
 */
final class RequestLoader implements PlayerController {
	private final Vector items = new Vector();
	private PlayerListener2 listener;
	private PlayItem current;
	private String name;

	public final synchronized void addItem(PlayItem item) {
		this.items.addElement(item);
	}

	public final synchronized void clear() {
		this.items.removeAllElements();
	}

	public final synchronized void removeItem(PlayItem item) {
		// Walks from the end so removing an element does not skip the one after it; every
		// occurrence of the same instance goes, compared by identity.
		for (int i = this.items.size() - 1; i >= 0; i--) {
			if (this.items.elementAt(i) == item) {
				this.items.removeElementAt(i);
			}
		}
	}

	public final void next() {
		PlayItem item;
		// Only taking the head is locked, so other threads can add or clear while the listener
		// sends the item; an empty queue calls nothing.
		synchronized (this) {
			if (this.items.isEmpty()) {
				return;
			}
			item = (PlayItem) this.items.elementAt(0);
			this.items.removeElementAt(0);
			this.current = item;
		}
		this.listener.onItemChanged(item);
	}

	/**
	 * Requests are sent in order and not kept, so there is no previous one to go back to.
	 */
	public final void previous() {
	}

	public final synchronized int getCount() {
		return this.items.size();
	}

	public final void setListener(PlayerListener2 listener) {
		this.listener = listener;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final PlayItem getCurrentItem() {
		return this.current;
	}

	/**
	 * The copy starts empty, with no listener or name.
	 */
	public final Object createCopy() {
		return new RequestLoader();
	}
}
