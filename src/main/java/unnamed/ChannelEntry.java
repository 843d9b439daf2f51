package unnamed;

import java.util.Vector;

/**
 * One transcoding profile table of a channel: profile keys (the element text) and their quality
 * values (the "qlt" attribute), both numeric text, in the same order.
 */
public final class ChannelEntry {
	public String id;
	public String joined;
	public String audio;
	public String video;
	public Vector keys = new Vector();
	public Vector values = new Vector();
	private String fallback;

	/**
	 * Sets the key used when no listed key fits.
	 */
	public final void setPlaybackConfig(String config) {
		this.fallback = config;
	}

	/**
	 * Among the keys listed in the comma-separated candidates, the one with the highest value not
	 * above bitrate; the key set by setPlaybackConfig when none fits.
	 */
	public final String findKey(int bitrate, String candidates) {
		String best = fallback;
		int bestValue = -1;
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);
			// A non-numeric value throws NumberFormatException; values must pair with keys by
			// index.
			int value = Integer.parseInt((String) values.elementAt(i));
			// Commas on both sides, so key "1" does not match in "10,11".
			if (("," + candidates + ",").indexOf("," + key + ",") != -1 && value <= bitrate
					&& value > bestValue) {
				best = key;
				bestValue = value;
			}
		}
		return best;
	}

	/**
	 * The value of the key findKey picks.
	 */
	public final String findValue(int bitrate, String candidates) {
		// The fallback key must itself be listed, else elementAt(-1) throws.
		return (String) values.elementAt(keys.indexOf(findKey(bitrate, candidates)));
	}
}
