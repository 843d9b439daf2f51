/*
 * Holds one bitrate per instance and resolves bitrate-related values through the current channel
 * entry in SessionStore; the static readers parse or look up those values and fall back to
 * defaults on failure.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class PlaybackConfig {
    private int bitrate;
    public static int defaultBitrate = 60;
    private boolean bitrateSelected = false;

    PlaybackConfig() {
        new Vector();
        // defaultBitrate is read only when an instance is built, so changing it later affects new
        // instances only.
        this.bitrate = defaultBitrate;
    }

    public final void selectBitrate(int bitrate) {
        this.bitrate = bitrate;
        this.bitrateSelected = true;
    }

    public final boolean isBitrateSelected() {
        return this.bitrateSelected;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    /**
     * A null config is ignored; otherwise it goes to the current session entry, which must already
     * be set.
     */
    public static void setBitrate(String config) {
        if (config == null)
            return;
        SessionStore.getInstance().getCurrent().setPlaybackConfig(config);
    }

    public final int getBitrateFor(String key) {
        return findBitrate(this.bitrate, key);
    }

    public final int findKey(String key) {
        return Integer.parseInt(SessionStore.getInstance().getCurrent().findKey(this.bitrate, key));
    }

    /**
     * parseInt throws NumberFormatException when the found value is null or not numeric.
     */
    static int findBitrate(int bitrate, String key) {
        return Integer.parseInt(SessionStore.getInstance().getCurrent().findValue(bitrate, key));
    }

    /**
     * Returns "" when the key is absent: indexOf gives -1 and elementAt throws into the empty
     * catch.
     */
    static String valueFor(String key) {
        ChannelEntry entry = SessionStore.getInstance().getCurrent();
        String value = "";
        try {
            int index = entry.keys.indexOf(key);
            value = (String) entry.values.elementAt(index);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns "0" when no player or current item is found, but null when the item has no "brate"
     * key.
     */
    public static String readBitrate() {
        String bitrate = "0";
        try {
            ServiceRegistry registry = ServiceRegistry.getInstance();
            PlayerControl player = (PlayerControl) registry.lookup("JigseePlayerIntf");
            Hashtable item;
            if ((item = player.getCurrentItem()) != null) {
                bitrate = (String) item.get("brate");
            }
        } catch (Exception e) {
        }

        return bitrate;
    }
}
