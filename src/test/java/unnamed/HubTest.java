package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class HubTest {
    static AppContext app;
    /**
     * Base URL from the JAD property "Jigsee-Server"; the tests prefix service paths with it.
     */
    static String server;

    @BeforeClass
    public static void start() throws Exception {
        // Two links share the news thumbnail and one uses tone.
        app = MidpContext.start(MidpContext.dataWith("channels/world.xml", "<channel><title>World</title><link href=\"news\" thumb=\"news\">News</link>"
                + "<link href=\"news\" thumb=\"news\">News again</link><link href=\"news\" thumb=\"tone\">Tones</link></channel>"));
        // Waits until the terms screen is shown before any test runs.
        MidpContext.awaitScreen(TermsScreen.class);
        server = app.getAppProperty("Jigsee-Server");
    }

    static boolean logHas(final String s) throws Exception {
        // Polls the log for up to ten seconds and returns false if s never appears.
        return MidpContext.await(() -> MidpContext.log().contains(s));
    }

    static int pings() throws Exception {
        // A limit of -1 keeps trailing empty pieces, so pieces minus one equals the number of
        // occurrences; "a/pingb/ping" splits on "/ping" into "a", "b" and "", giving 2.
        return MidpContext.log().split("/api/mobiapp/ping", -1).length - 1;
    }

    // Home's thumbnail queue downloads each tile's thumbnail into the record store.
    @Test
    public void homeTilesGetThumbnails() throws Exception {
        app.goHome();
        FileStore rms = ((UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()")).getFileStore();
        for (String id : new String[] { "news", "tone", "movie" }) {
            // A log entry is the path, a space and the status, so " 20" matches both 200 and 206.
            assertTrue(MidpContext.log(), logHas("/api/file/" + id + "/" + ImageUtils.getThumbSize() + ".jpg 20"));
            String path = ImageUtils.buildRmsPath(server + "api/file/" + id + "/x.jpg", 1);
            assertTrue(path, MidpContext.await(() -> rms.exists(path)));
            // A stored thumbnail loads as a real image, not the fallback.
            assertNotSame(ImageUtils.getFallbackImage(), ImageUtils.loadImage(path, 1));
        }
    }

    // Browsing sub-channels stacks the lists and fills their thumbnails, a shared one once; Back pops them, then returns Home.
    @Test
    public void browsesChannelsWithBackStack() throws Exception {
        app.goHome();
        HomeForm home = (HomeForm) MidpContext.awaitScreen(HomeForm.class);
        // Playing the world channel opens a result list titled World.
        app.getStreamController().play("world", null, false, null);
        final ResultListScreen list = (ResultListScreen) MidpContext.awaitScreen(ResultListScreen.class);
        assertTrue(MidpContext.await(() -> "World".equals(list.getTitle())));
        assertTrue(MidpContext.log(), logHas("/api/file/tone/" + ImageUtils.getIconSize() + ".jpg 20"));
        // FIRE on the first row opens News in the same list screen.
        list.keyPressed(list.getKeyCode(Canvas.FIRE));
        assertTrue(MidpContext.await(() -> "News".equals(list.getTitle())));
        final ThumbItem beep = (ThumbItem) list.itemAt(0);
        assertEquals("Beep", beep.getTitle());
        assertTrue(logHas("/api/file/beep/" + ImageUtils.getIconSize() + ".jpg 20"));
        // Icons load asynchronously, so the image is polled until it stops being the fallback.
        assertTrue(MidpContext.await(() -> beep.image != ImageUtils.getFallbackImage()));
        // Key code -7 acts as Back here: the first press pops to World, and the second leaves for
        // Home.
        list.keyPressed(-7);
        assertEquals("World", list.getTitle());
        list.keyPressed(-7);
        assertSame(home, DisplayInfo.getCurrent());
    }

    // Events go to the history and out in a ping: forced at once, else at most once per period; the ack empties it.
    @Test
    public void eventsPingRateLimitedUnlessForced() throws Exception {
        final NamedItem history = (NamedItem) ServiceRegistry.getInstance().lookup("event-history");
        // Pings already in the log, since other tests in this class also ping.
        final int before = pings();
        FeedbackForm f = new FeedbackForm(DisplayInfo.getCurrent(), false);
        ((InputField) f.itemAt(1)).setText("me@x.example");
        ((InputField) f.itemAt(2)).setText("Nice");
        // Submitting the feedback forces one ping; the await expects exactly one more ping and an
        // empty history.
        f.handleCommand(f.itemAt(3));
        assertTrue(MidpContext.await(() -> pings() == before + 1 && history.size() == 0));
        assertTrue(MidpContext.log(), MidpContext.log().contains("event/feedback/"));
        Hashtable h = new Hashtable();
        h.put("reason", "late");
        // Unforced and inside the rate period, so the event stays in the history.
        app.getReporter().send(5, h, false);
        assertEquals(1, history.size());
        Thread.sleep(2);
        // The forced ping carries both held events, as the last ping entry in the log shows.
        app.getReporter().send(3, new Hashtable(), true);
        assertTrue(MidpContext.await(() -> history.size() == 0));
        String last = MidpContext.log().substring(MidpContext.log().lastIndexOf("/api/mobiapp/ping"));
        assertTrue(last, last.contains("event/pfail/reason/late/") && last.contains("event/content_request/"));
        // Exactly two pings in this test, so the unforced send added none.
        assertEquals(before + 2, pings());
    }

    // HttpTransport: a Range request reads the range and the 206 total; no range reads all (200); 416 is an empty read; other codes throw.
    @Test
    public void transportStatuses() throws Exception {
        TransportFactory factory = (TransportFactory) ServiceRegistry.getInstance().lookup("TransportFactoryIntf");
        String url = server + "api/file/tone/tone.wav";
        long size = new File("stubs/standin/data/files/tone/tone.wav").length();
        Hashtable p = new Hashtable();
        Transport t = factory.createTransport(1);
        // Offset 0 and size 10 request bytes 0-9; getPosition then reports the file's total
        // length, not the bytes read.
        t.open(url, 0, 10, "GET", null, p);
        assertEquals(size, t.getPosition());
        assertEquals(10, t.read(new byte[64], 0, 64));
        t.close();
        assertEquals("" + size, p.get("http.filelen"));
        // The request id must be 32 characters and a date must be present.
        assertTrue(p.get("http.amzreqid") + " " + p.get("http.date"), ((String) p.get("http.amzreqid")).length() == 32 && !"null".equals(p.get("http.date")));
        assertTrue(MidpContext.log(), logHas("/api/file/tone/tone.wav 206 bytes=0-9"));
        t = factory.createTransport(1);
        // Size 0 sends no Range header, so the whole file comes back with status 200.
        t.open(url, 0, 0, "GET", null, new Hashtable());
        assertEquals(size, t.getLength());
        assertEquals(size, t.getPosition());
        t.close();
        assertTrue(logHas("/api/file/tone/tone.wav 200\n"));
        t = factory.createTransport(1);
        // The range starts at the file's end: the transport reports the total as the position,
        // length 0 and read -1 instead of throwing.
        t.open(url, (int) size, 10, "GET", null, new Hashtable());
        assertEquals(size + " 0 -1", t.getPosition() + " " + t.getLength() + " " + t.read(new byte[8], 0, 8));
        t.close();
        t = factory.createTransport(1);
        try {
            t.open(server + "api/file/none", 0, 10, "GET", null, new Hashtable());
            fail();
        } catch (Exception e) {
            // The status code becomes the exception message.
            assertEquals(HttpStatusException.class + " 404", e.getClass() + " " + e.getMessage());
        } finally {
            t.close();
        }
    }

    // A recommendation by e-mail is a mail request to the service.
    @Test
    public void recommendSendsMail() throws Exception {
        // Item 3 is the sender name, item 4 the recipient address, and item 5 sends.
        RecommendForm f = new RecommendForm(null);
        ((InputField) f.itemAt(3)).setText("Ann");
        ((InputField) f.itemAt(4)).setText("bob@x.example");
        f.onItemAction(f.itemAt(5));
        assertTrue(MidpContext.log(), logHas("/api/mobiapp/event/mail 200 body=To: bob@x.example\\nSubject: Ann has shared"));
        assertEquals("Success!", DisplayInfo.getCurrent().getTitle());
    }
}
