/*
 * Single shared store of channel entries keyed by id, built from XML elements, with a current
 * entry for playback lookups and a separately selected one. The instance is created on the first
 * getInstance call.
 */
package unnamed;

import java.util.Hashtable;

public final class SessionStore {
    private static SessionStore instance = null;
    private Hashtable entries = new Hashtable();
    private ChannelEntry current = null;
    private ChannelEntry selected = null;

    public static SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    public final void store(XmlElement element) {
        ChannelEntry entry;
        (entry = new ChannelEntry()).id = element.getAttribute("id").getValue();
        UtilsApi utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
        String keys = (String) element.valueAt(0);
        utils.split(keys, ",", entry.keys);
        // Keeps the keys with a trailing comma: "a,b" becomes "a,b,".
        entry.joined = keys + ",";
        utils.split(element.getAttribute("qlt").getValue(), ",", entry.values);
        element.getAttribute("init").getValue();
        // An element with an id already present replaces the earlier entry in the table.
        this.entries.put(entry.id, entry);
        // The first entry whose audio and video formats are accepted becomes the current one
        if (this.current == null) {
            String audio = element.getAttribute("a").getValue();
            String video = element.getAttribute("v").getValue();
            entry.audio = audio;
            entry.video = video;
            UtilsApi checker = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
            if (checker.supportsFormat("audio", audio) && checker.supportsFormat("video", video)) {
                this.current = entry;
            }
        }
    }

    public final void setCurrentEntry(String id) {
        // An unknown id leaves the current entry unchanged.
        if (this.entries.containsKey(id)) {
            this.current = (ChannelEntry) this.entries.get(id);
        }
    }

    public final void setCurrent(ChannelEntry entry) {
        this.current = entry;
    }

    public final ChannelEntry getCurrent() {
        return this.current;
    }

    public final ChannelEntry getSelected() {
        return this.selected;
    }

    public final void setSelected(String id) {
        // An unknown id sets the selection to null.
        this.selected = (ChannelEntry) this.entries.get(id);
    }
}
