package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlatformTest {
    /**
     * Store paths that buildRmsPath gives for the news thumbnail at kinds 1 and 2.
     */
    static final String HOME = "rms://news_162x56", PROMO = "rms://news_apppr-55x40";

    @BeforeClass
    public static void start() throws Exception {
        String auth = new String(Files.readAllBytes(new File("stubs/standin/data/appauth.xml").toPath()), "UTF-8");
        // Inserting the avp just before the wdog element adds the setting without rewriting the
        // rest of the file.
        File data = MidpContext.dataWith("appauth.xml", auth.replace("<wdog", "<avp a=\"appspromo\">promo</avp><wdog"));
        // The promo channel reuses the home channel's content.
        Files.copy(new File(data, "channels/home.xml").toPath(), new File(data, "channels/promo.xml").toPath());
        MidpContext.start(data);
        TermsScreen t = (TermsScreen) MidpContext.awaitScreen(TermsScreen.class);
        t.keyPressed(-6);
        t.keyPressed(t.getKeyCode(Canvas.DOWN));
        t.keyPressed(t.getKeyCode(Canvas.FIRE));
        MidpContext.awaitScreen(HomeForm.class);
        assertTrue(MidpContext.await(() -> stores().stream().filter(s -> s.startsWith("t")).count() == 12));
    }

    static List<String> stores() {
        // A modifiable copy, so the prune test can call removeAll on it.
        return new ArrayList<>(Arrays.asList(RecordStore.listRecordStores()));
    }

    static XmlElement xml(String s) throws Exception {
        XmlParser p = new XmlParser();
        p.parse(new XmlCharStream(new StringReader(s)));
        // The first element child, which here is the root element.
        return (XmlElement) p.getDocument();
    }

    /** The prunes delete unlisted home and promo thumbnail stores and spare listed and other ones. */
    @Test
    public void pruneSparesListedThumbnails() throws Exception {
        // One home-size store, one promo-size store and one other store, none of them listed by
        // any channel.
        for (String f : new String[] { "rms://old_162x56", "rms://old_apppr-55x40", "rms://chan-old" }) {
            FileStore fs = new RmsStream();
            fs.open(f, false);
            fs.openOutput().write(1);
            fs.close();
        }
        // Snapshot taken before pruning; after removeAll it holds exactly the stores the prunes
        // deleted.
        List<String> gone = stores();
        StreamController sc = StreamController.getInstance(AppContext.getInstance());
        sc.pruneHomeStores();
        sc.prunePromoStores();
        gone.removeAll(stores());
        // Each old thumbnail maps to two stores, its .0 and its .meta, each named through
        // ActionLink.makeKey; chan-old is not in the set, so it survives.
        assertEquals(new HashSet<>(Arrays.asList(ActionLink.makeKey("rms://old_162x56.0", "theommpe"),
                ActionLink.makeKey("rms://old_162x56.meta", "theommpe"), ActionLink.makeKey("rms://old_apppr-55x40.0", "taepmppr"),
                ActionLink.makeKey("rms://old_apppr-55x40.meta", "taepmppr"))), new HashSet<>(gone));
    }

    /** Screen class and thumbnail sizes, rms paths, stored thumbnails or placeholders, and digit images from the font strip. */
    @Test
    public void imageSizesPathsAndDigits() throws Exception {
        assertEquals("176x220", ImageUtils.getScreenSizeName());
        assertEquals(HOME, ImageUtils.buildRmsPath("http://h/api/file/news/162x56.jpg", 1));
        assertEquals(PROMO, ImageUtils.buildRmsPath("http://h/api/file/news/55x40.jpg", 2));
        assertEquals("rms://news_55x40", ImageUtils.buildRmsPath("http://h/api/file/news/55x40.jpg", 0));
        assertEquals("res://a.png", ImageUtils.buildRmsPath("res://a.png", 1));
        Image thumb = ImageUtils.loadImage(HOME, 1);
        // Compares the pixel count, 162*56 = 9072, rather than the width and height.
        assertEquals(162 * 56, thumb.getWidth() * thumb.getHeight());
        // A missing store gives the fallback at kind 1 and the loading image at kind 0.
        assertSame(ImageUtils.getFallbackImage(), ImageUtils.loadImage("rms://none_162x56", 1));
        assertSame(ImageUtils.getLoadingImage(), ImageUtils.loadImage("rms://none_55x40", 0));
        // Width is 8 pixels per character whatever the second argument: 5*8 = 40, 5*8 = 40, 3*8 =
        // 24.
        assertEquals(40, ImageUtils.renderText("12:34", 5).getWidth());
        assertEquals(40, ImageUtils.renderText("12,34", 4).getWidth());
        assertEquals(24, ImageUtils.renderText("50%", 5).getWidth());
        Image seven = ImageUtils.renderText("7", 1);
        int[] px = new int[1];
        // Reads the single pixel at x 4, y 6 of the digit, which must be opaque white.
        seven.getRGB(px, 0, 1, 4, 6, 1, 1);
        assertEquals(8 * 12, seven.getWidth() * seven.getHeight());
        assertEquals(0xFFFFFFFF, px[0]);
    }

    /** Writes grow the chunk size, empty reads shrink it and five in a row drop it to the fragment size; a sweetspot element sets the sizes unless its vendor differs. */
    @Test
    public void chunkSizeFollowsTransfers() throws Exception {
        // Field.get needs an AdaptiveBuffer, so the memory manager must be one for this read to
        // work.
        java.lang.reflect.Field max = AdaptiveBuffer.class.getDeclaredField("maxSize");
        max.setAccessible(true);
        assertEquals(65536, max.get(((UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()")).getMemoryManager()));
        java.lang.reflect.Constructor<AdaptiveBuffer> c = AdaptiveBuffer.class.getDeclaredConstructor();
        c.setAccessible(true);
        // A fresh instance from the private constructor leaves the shared buffer's state
        // untouched.
        IntStore b = c.newInstance();
        b.onRead(100);
        b.onWrite(100);
        // The sizes step 256000, then +128000 to 384000, then -64000 to 320000, then -32000 to
        // 288000; the fifth empty read in a row drops to 8192.
        assertEquals(256000, b.getSize());
        b.onWrite(100);
        assertEquals(384000, b.getSize());
        b.onRead(0);
        assertEquals(320000, b.getSize());
        b.onRead(0);
        assertEquals(288000, b.getSize());
        b.onRead(0);
        b.onRead(0);
        b.onRead(0);
        assertEquals(8192, b.getSize());
        b = c.newInstance();
        // With fs=2048 applied last, one empty read drops the size to 2048, and two writes bring
        // it to 4096.
        b.applyConfig(xml("<sweetspot vendor=\"Acme\">fs=3000</sweetspot>"));
        b.applyConfig(xml("<sweetspot>fs=2048</sweetspot>"));
        b.onRead(0);
        assertEquals(2048, b.getSize());
        b.onWrite(100);
        b.onWrite(100);
        assertEquals(4096, b.getSize());
    }

    /** A decrement takes back what a record of the same value added. */
    @Test
    public void statsDecrementTakesBackRecord() {
        TimingStats stats = TimingStats.getInstance();
        // Records of 5 and 3 give a total of 8 over 2; decrementing 3 leaves 5 over 1.
        stats.record("test.x", 5L);
        stats.record("test.x", 3L);
        stats.decrement("test.x", 3L);
        StatEntry e = (StatEntry) stats.get("test.x");
        assertEquals("5 1", e.total + " " + e.count);
    }

    /** The config's profiles reach SessionStore; PlaybackConfig picks the best key within the bitrate, else the set one. */
    @Test
    public void channelQualityLookup() throws Exception {
        SessionStore s = SessionStore.getInstance();
        // The starting entry is the wav profile: first key 1, first value 64, video 3gp.
        ChannelEntry wav = s.getCurrent();
        assertEquals("wav 1 64 3gp", wav.id + " " + wav.keys.elementAt(0) + " " + wav.values.elementAt(0) + " " + wav.video);
        ((MediaPlayer) ServiceRegistry.getInstance().lookup("StreamAppIntf"))
                .setData(xml("<xcodes><xcode id=\"hq\" qlt=\"32,96,200\" init=\"1\" a=\"amr\" v=\"3gp\">1,2,3</xcode></xcodes>"));
        // Loading new profiles does not replace the current entry.
        assertSame(wav, s.getCurrent());
        s.setCurrentEntry("hq");
        // The unknown id leaves hq in effect, since the lookups below match hq's qlt values 32, 96
        // and 200 for keys 1, 2 and 3.
        s.setCurrentEntry("none");
        PlaybackConfig p = new PlaybackConfig();
        // Under a cap of 100, the best key of 1,2,3 is 2 (96); of 1,3 only key 1 (32) fits.
        p.selectBitrate(100);
        assertEquals(2, p.findKey("1,2,3"));
        assertEquals(96, p.getBitrateFor("1,2,3"));
        assertEquals(32, p.getBitrateFor("1,3"));
        assertEquals("200", PlaybackConfig.valueFor("3"));
        PlaybackConfig.setBitrate("3");
        // No key fits a cap of 10, so findKey falls back to the set key 3, even though 1,2 lacks
        // it.
        p.selectBitrate(10);
        assertEquals(3, p.findKey("1,2"));
        // Restores the shared current entry for the other tests.
        s.setCurrent(wav);
    }
}
