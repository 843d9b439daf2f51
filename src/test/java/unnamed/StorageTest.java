/*
 * Checks persistence on the emulator's record stores after one app start that all tests share. It
 * covers a file store split over several record stores, and settings and usage read back through a
 * freshly loaded AppState. It also covers the per-version cleanup in checkRecordStores and the
 * event history that feeds the ping request.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest {
    static ServiceRegistry reg = ServiceRegistry.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        MidpContext.start();
        MidpContext.awaitScreen(TermsScreen.class);
    }

    static List<String> stores() {
        return Arrays.asList(RecordStore.listRecordStores());
    }

    /**
     * Returns lowercase hex with two digits per byte, so 32 characters for the 16-byte digest. The
     * tests compare only its first 24 against store names.
     */
    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
            b.append(String.format("%02x", x));
        return b.toString();
    }

    /** A file spans several record stores under MD5 names, reads back whole, appends, exists, is deleted. */
    @Test
    public void fileAcrossRecordStores() throws Exception {
        String name = "rms://chan-http://127.0.0.1/api/channel/a-rather-long-channel-name";
        byte[] data = new byte[250000];
        // Seed 1 gives the same bytes on every run, and 250000 bytes written in 5000-byte chunks
        // make exactly 50 writes with no partial chunk.
        new java.util.Random(1).nextBytes(data);
        FileStore fs = ((UtilsApi) reg.lookup("UtilsIntf.class.getName()")).getFileStore();
        fs.open(name, false);
        OutputStream out = fs.openOutput();
        for (int i = 0; i < data.length; i += 5000) out.write(data, i, 5000);
        out.close();
        fs.close();
        // Each store name is rmsfile- plus the first 24 hex digits of the MD5 of the file name
        // with its suffix, 32 characters in all, matching the toStoreName length check below.
        for (String s : new String[] { ".0", ".1", ".2", ".meta" })
            assertTrue(s, stores().contains("rmsfile-" + md5(name + s).substring(0, 24)));
        // The expected key starts with the second argument and is 32 characters long.
        assertEquals("theommpe900150983cd24fb0d6963f7d", ActionLink.makeKey("abc", "theommpe"));
        assertEquals(32, Codec.toStoreName(name + ".0", true, null).length());
        assertTrue(fs.exists(name));
        assertArrayEquals(data, fs.readBytes(name));
        assertArrayEquals(data, fs.readBytes(name));
        fs.close();
        // Opening the existing name again and writing two bytes adds them at the end, giving
        // 250002 bytes with 8 as the last.
        FileStore again = ((UtilsApi) reg.lookup("UtilsIntf.class.getName()")).getFileStore();
        again.open(name, false);
        again.openOutput().write(new byte[] { 7, 8 });
        again.close();
        byte[] all = again.readBytes(name);
        assertEquals(data.length + 2, all.length);
        assertEquals(8, all[data.length + 1]);
        assertNotNull(new RecordStore2().get("rmsav"));
        again.delete(name);
        again.close();
        assertFalse(again.exists(name));
        assertFalse(stores().contains("rmsfile-" + md5(name + ".0").substring(0, 24)));
    }

    /** Usage count, terms flag and settings persist: fresh objects read what the running ones wrote. */
    @Test
    public void settingsSurviveRestart() throws Exception {
        assertEquals(1, restartedState().getUsageCount());
        assertFalse(restartedState().isTnc());
        TermsScreen t = (TermsScreen) DisplayInfo.getCurrent();
        t.keyPressed(-6);
        t.keyPressed(t.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
        t.keyPressed(t.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        MidpContext.awaitScreen(HomeForm.class);
        AppState s = restartedState();
        assertTrue(s.isTnc());
        assertEquals(0, s.getUsageCount());
        s.incrementUsageCount();
        assertEquals(1, restartedState().getUsageCount());
        assertTrue(restartedState().isTnc());
        // Toggling once stores 263 under codec, and toggling again removes the key.
        DeviceInfo.toggleEncoding();
        assertEquals("263", new RecordStore2().get("codec"));
        DeviceInfo.toggleEncoding();
        assertNull(new RecordStore2().get("codec"));
    }

    /**
     * Calls the private constructor and then load, so values come from storage rather than from
     * the running app's AppState.
     */
    static AppState restartedState() throws Exception {
        java.lang.reflect.Constructor<AppState> c = AppState.class.getDeclaredConstructor(AppContext.class);
        c.setAccessible(true);
        AppState s = c.newInstance(AppContext.getInstance());
        s.load();
        return s;
    }

    /** A new version's first start deletes all stores but the settings, usage and history ones; later starts only legacy ones. */
    @Test
    public void versionCleanKeepsSettings() throws Exception {
        final String marker = "newsamplefile" + AppContext.getInstance().getAppProperty("MIDlet-Version");
        // While the marker for the running version exists, checkRecordStores acts as on a later
        // start. Deleting the marker below makes the next call act as a new version's first start.
        assertTrue(MidpContext.await(() -> stores().contains(marker)));
        for (String s : new String[] { "rmsfile-x", "tcehmapnold", "newsamplefile0.9" })
            RecordStore.openRecordStore(s, true).closeRecordStore();
        new NamedItemImpl(40).put("e", "event/psok/x");
        StreamController sc = StreamController.getInstance(AppContext.getInstance());
        sc.checkRecordStores();
        assertFalse(stores().contains("tcehmapnold"));
        assertTrue(stores().contains("rmsfile-x"));
        RecordStore.deleteRecordStore(marker);
        sc.checkRecordStores();
        // On that first start, appusage, jigseehash, jighistory and the recreated marker survive.
        // Other stores, including an older version's marker, are deleted, and the marker records
        // isClean as true.
        assertTrue(stores().containsAll(Arrays.asList("appusage", "jigseehash", "jighistory", marker)));
        assertFalse(stores().contains("rmsfile-x") || stores().contains("newsamplefile0.9"));
        assertEquals("true", new RecordStore2(marker).get("isClean"));
    }

    /** Reported events queue in the history, go out as the ping body and leave it when acknowledged. */
    @Test
    public void eventHistoryAndPing() throws Exception {
        final NamedItem h = (NamedItem) reg.lookup("event-history");
        Hashtable<String, String> meta = new Hashtable<>();
        meta.put("rating", "a/b c");
        AppContext.getInstance().getReporter().send(0, meta, true);
        assertTrue(MidpContext.await(() -> MidpContext.log().contains("rating/a%2Fb%20c/appid/")));
        // The ping is a POST with a 20x status, and its body is a word followed by the queued
        // feedback event. Afterwards the history empties.
        assertTrue(MidpContext.log(), MidpContext.log().matches("(?s).*POST /api/mobiapp/ping\\S* 20\\d body=\\w+ event/feedback/rating/.*"));
        assertTrue(MidpContext.await(() -> h.size() == 0));
        h.put("e1", "event/psok/clipsessid/77/appid/x/");
        h.put("e2", "event/bogus/clipsessid/78/");
        assertEquals("e1 event/psok/clipsessid/77/appid/x/\n", h.getName());
        // Returns the key of e2, the entry holding session 78, with a leading slash, and null for
        // 79, which no entry holds.
        assertEquals("/e2", h.getSubPath("78"));
        assertNull(h.getSubPath("79"));
        assertEquals(2, new NamedItemImpl(40).size());
        h.remove("e1");
        assertNull(h.getName());
        // These 45 puts on top of e2 would make 46 entries, but a reload holds 40, the limit
        // passed to the constructor.
        for (int i = 0; i < 45; i++) h.put("n" + i, "event/psok/");
        assertEquals(40, new NamedItemImpl(40).size());
        h.clear();
        assertEquals(0, new NamedItemImpl(40).size());
    }
}
