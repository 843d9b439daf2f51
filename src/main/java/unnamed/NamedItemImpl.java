package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The event history ("event-history"): event urls queued by event name in record store
 * "jighistory", at most capacity of them. The name is the space-separated list of valid event
 * types, and getName() is the ping body: one "name url" line for each queued event of a valid
 * type, or null when there is none or no list was set.
 */
public final class NamedItemImpl extends RecordStore2 implements NamedItem {
	private final int capacity;
	private String validEvents = null;

	public NamedItemImpl(int capacity) {
		super("jighistory");
		this.capacity = capacity;
	}

	/**
	 * A new name is dropped while the history is full.
	 */
	public final synchronized void put(String key, String value) {
		// A key already held may still be replaced when the history is full; only a new key is
		// turned away.
		if (size() < capacity || get(key) != null) {
			super.put(key, value);
		}
	}

	public final synchronized String getName() {
		if (validEvents == null) {
			return null;
		}
		StringBuffer body = new StringBuffer();
		Hashtable events = map();
		// Hashtable order, so the lines of the body come in no fixed order.
		for (Enumeration keys = events.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String url = (String) events.get(key);
			// The url reads "event/<type>/...".
			String type = url.substring(url.indexOf('/') + 1, url.indexOf('/', url.indexOf('/') + 1));
			// Spaces pad both sides, so the type "play" does not match "replay" in the list
			// "replay stop".
			if ((" " + validEvents + " ").indexOf(" " + type + " ") != -1) {
				body.append(key).append(' ').append(url).append('\n');
			}
		}
		return body.length() == 0 ? null : body.toString();
	}

	public final void setName(String name) {
		this.validEvents = name;
	}

	public final int size() {
		return map().size();
	}

	public final synchronized void clear() {
		map().clear();
		// The emptied map is written out at once, like every other change.
		save();
	}

	/**
	 * "/" and the name of the queued event whose url holds the clip session id as a path segment,
	 * or null.
	 */
	public final synchronized String getSubPath(String clipSessionId) {
		Hashtable events = map();
		for (Enumeration keys = events.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			// Slashes on both sides keep the id "12" from matching a segment "123".
			if (((String) events.get(key)).indexOf("/" + clipSessionId + "/") != -1) {
				return "/" + key;
			}
		}
		return null;
	}
}
