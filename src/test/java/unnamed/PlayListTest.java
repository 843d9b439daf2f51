/*
 * Drives a copy of the registered play list directly, with no player screen, and records what its
 * listener reports. The first test adds two items with unplayable urls and steps the list by hand
 * with playNext and onEndOfMedia. The second lets one RTSP item fail and follows its retry counter
 * as the list's own timed ticks change it. The class setup starts the app once and waits for the
 * Terms screen before any test runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayListTest {
    @BeforeClass
    public static void start() throws Exception {
        MidpContext.start();
        MidpContext.awaitScreen(TermsScreen.class);
    }

    static PlayList list() {
        // Returns what createCopy yields for the registered list, so each test adds its items and
        // listener to its own copy rather than to the registered instance.
        return (PlayList) ((PlayList) ServiceRegistry.getInstance().lookup("PlayListIntf")).createCopy();
    }

    static PlayItem item(String url) {
        PlayItem item = new PlayItem();
        item.put("PlayListIntf.localfileurl", url);
        item.put("key", url);
        return item;
    }

    /** The first item plays; at its end, with the item removed as the driver does, the next one plays, then the list is empty. */
    @Test
    public void firstItemPlaysThenEndOfMediaAdvances() throws Exception {
        PlayList list = list();
        Vector events = new Vector();
        list.addListener((type, current, extra) -> {
            events.addElement(type + (extra instanceof Exception ? ((Exception) extra).getMessage() : ""));
            if (type == 2) {
                list.removeItem(current);
            }
        });
        list.addItem(item("x:a"));
        list.addItem(item("x:b"));
        try {
            list.playNext();
        } catch (Exception e) {
            events.addElement(e.getMessage());
        }
        list.onEndOfMedia();
        list.onEndOfMedia();
        // Expected trace: playNext throws for x:a and only its message is recorded. The first
        // onEndOfMedia reports 2, then 6 with b's error message. The second onEndOfMedia reports
        // 2, then 3.
        assertEquals("[Invalid url for playback: x:a, 2, 6Invalid url for playback: x:b, 2, 3]", events.toString());
    }

    /** A failed RTSP item is retried after three one-second ticks until it is marked invalid. */
    @Test
    public void rtspErrorRetriesAfterThreeTicksUntilMarkedInvalid() throws Exception {
        PlayList list = list();
        Vector errors = new Vector();
        list.addListener((type, current, extra) -> {
            if (type == 6) {
                errors.addElement(extra);
            }
        });
        // The ts value 7 is expected to reappear in the failing url as a jig_ts_7. prefix on the
        // file name, as the assertion below checks.
        PlayItem item = item("rtsp://127.0.0.1:1/r.3gp");
        item.put("ts", 7L);
        list.addItem(item);
        list.playNext();
        assertTrue(MidpContext.await(() -> errors.size() == 1));
        assertEquals("3", item.get("rtspretry"));
        assertTrue(errors.elementAt(0) instanceof RtspException);
        assertTrue(((Exception) errors.elementAt(0)).getMessage().startsWith("rtsp://127.0.0.1:1/jig_ts_7.r.3gp:"));
        assertTrue(MidpContext.await(() -> "2".equals(item.get("rtspretry"))));
        assertTrue(MidpContext.await(() -> "1".equals(item.get("rtspretry"))));
        assertTrue(MidpContext.await(() -> errors.size() == 2));
        // After markInvalid, 1.2 seconds pass, longer than one tick, with no third error, and the
        // counter is back at 3.
        list.markInvalid();
        Thread.sleep(1200);
        assertEquals(2, errors.size());
        assertEquals("3", item.get("rtspretry"));
    }
}
