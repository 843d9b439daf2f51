package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.swing.SwingDeviceComponent;

public class PlaybackTest {
    /**
     * Filled by the listener added in start(): an exception's class for an exception extra,
     * otherwise the event type. Tests that check it clear it first.
     */
    static final Vector events = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        MidpContext.start();
        MidpContext.awaitScreen(TermsScreen.class);
        ((PlayListControl) ServiceRegistry.getInstance().lookup("PlayListIntf")).addListener((type, item, extra) -> events.addElement(extra instanceof Exception ? extra.getClass() : (Object) type));
    }

    static JigseePlayer player() {
        return (JigseePlayer) ServiceRegistry.getInstance().lookup("JigseePlayerIntf");
    }

    static boolean shown(Object screen) {
        return Display.getDisplay(AppContext.getInstance()).getCurrent() == screen;
    }

    static boolean idle() {
        // Ready and with no current item; waits for the list use it so the next test starts with
        // the player stopped.
        return ((MediaPlayer) ServiceRegistry.getInstance().lookup("StreamAppIntf")).isReady() && player().getCurrentItem() == null;
    }

    static void assertFetched(String clip) throws Exception {
        // The log lists each request path with its status and range, so clip may include them.
        assertTrue(MidpContext.await(() -> MidpContext.log().contains("/api/file/" + clip)));
    }

    /** Presses Play on the detail screen of the clip, from Home or from the given list. */
    static PlayerCanvas play(int tile, ItemTable list) throws Exception {
        AppContext.getInstance().goHome();
        HomeForm home = (HomeForm) MidpContext.awaitScreen(HomeForm.class);
        if (list == null) {
            home.setFocus(home.itemAt(tile));
            home.keyPressed(home.getKeyCode(Canvas.FIRE));
        } else {
            // With a list given, the detail screen is built directly, for clips that are not on
            // Home.
            new ItemDetailScreen(list, tile, home).show();
        }
        ItemDetailScreen detail = (ItemDetailScreen) MidpContext.awaitScreen(ItemDetailScreen.class);
        detail.keyPressed(detail.getKeyCode(Canvas.FIRE));
        return (PlayerCanvas) ServiceRegistry.getInstance().lookup("JigseePlayerScreenIntf");
    }

    static void awaitList() throws Exception {
        assertTrue(MidpContext.await(() -> DisplayInfo.getCurrent() instanceof HomeForm && shown(DisplayInfo.getCurrent()) && idle()));
    }

    /** Play from the detail screen: volume steps while loading (no VolumeControl here), pause and resume on the live clip (retried: clips end fast here), end back to the list. */
    @Test
    public void playsClipWithVolumeAndPauseFromDetailScreen() throws Exception {
        AppState state = AppState.getInstance(AppContext.getInstance());
        boolean toggled = false;
        // Up to three tries, because a clip can end before the two Fire presses reach it.
        for (int i = 0; i < 3 && !toggled; i++) {
            PlayerCanvas canvas = play(1, null);
            int fire = canvas.getKeyCode(Canvas.FIRE);
            // Seven Up presses against a cap: the count stops at 6, and one Down gives 5.
            for (int k = 0; k < 7; k++) {
                canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
            }
            assertEquals(6, state.getMaxCount());
            canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
            assertEquals(5, state.getMaxCount());
            assertTrue(MidpContext.await(() -> shown(canvas)));
            // Not asserted: the clip may already have ended, which counts as idle.
            MidpContext.await(() -> player().getPlayer() != null || idle());
            canvas.keyPressed(fire);
            boolean paused = player().isPaused();
            canvas.keyPressed(fire);
            // Toggled only if the first Fire paused and the second resumed.
            toggled = paused && !player().isPaused();
            awaitList();
        }
        assertTrue(toggled);
        // 206 with a range from byte 0 is the partial-content answer to a ranged request.
        assertFetched("tone/tone.wav 206 bytes=0-");
    }

    /** Back, a click on the device's right soft key as in its window, on the player screen stops the play list and returns to the list. */
    @Test
    public void backReturnsToList() throws Exception {
        events.clear();
        PlayerCanvas canvas = play(1, null);
        assertTrue(MidpContext.await(() -> shown(canvas)));
        SwingDeviceComponent device = new SwingDeviceComponent();
        // (180, 300) lies in the default device's SOFT2 button.
        MouseEvent click = new MouseEvent(device, MouseEvent.MOUSE_PRESSED, 0L, 0, 180, 300, 1, false);
        device.getDefaultMouseListener().mousePressed(click);
        device.getDefaultMouseListener().mouseReleased(click);
        awaitList();
        // Event 4 marks the stopped play list; the failure message lists the events seen.
        assertTrue(events.toString(), MidpContext.await(() -> events.contains(4)));
    }

    /** A clip that ends returns to the list, and a second clip plays after it. */
    @Test
    public void secondClipPlaysAfterFirstEnds() throws Exception {
        for (int i = 0; i < 2; i++) {
            events.clear();
            play(1, null);
            awaitList();
            // A clip that ends on its own gives 3 and never 4, the stop that Back causes.
            assertTrue(events.contains(3) && !events.contains(4));
        }
    }

    static void assertErrorAlert() throws Exception {
        assertTrue(MidpContext.await(() -> DisplayInfo.getCurrent() instanceof AlertForm && shown(DisplayInfo.getCurrent()) && idle()));
        assertEquals("Error!", DisplayInfo.getCurrent().getTitle());
    }

    /** A video clip is fetched, then fails in the player (MicroEmulator makes no video player): the error alert. */
    @Test
    public void videoClipEndsInPlaybackError() throws Exception {
        events.clear();
        play(2, null);
        assertErrorAlert();
        assertTrue(events.contains(GenericPlayerException.class));
        assertFetched("movie/movie.3gp 206");
        // The player error is the "Could not play video" kind, whose report goes to the service.
        assertTrue(MidpContext.await(() -> MidpContext.log().contains("Play Failed")));
    }

    /** An error with no message, after a player error, shows the general text, not the player error's. */
    @Test
    public void errorWithoutMessageShowsGeneralText() throws Exception {
        // Reflection reads the alert's text; setAccessible reaches the field whatever its access.
        java.lang.reflect.Field text = TextItem.class.getDeclaredField("text");
        text.setAccessible(true);
        String[] shown = new String[2];
        // First a player error, then one with no message; the second alert must not reuse the
        // first one's text.
        Exception[] errors = { new GenericPlayerException("x"), new RuntimeException() };
        for (int i = 0; i < 2; i++) {
            PlayItem item = new PlayItem();
            item.put("exception", errors[i]);
            // Event 6 with the exception under "exception" is how the error reaches the stream
            // controller.
            AppContext.getInstance().getStreamController().onStreamEvent(item, 6);
            assertErrorAlert();
            shown[i] = (String) text.get(((AppScreen) DisplayInfo.getCurrent()).itemAt(0));
            ((AppScreen) DisplayInfo.getCurrent()).keyPressed(-7);
        }
        assertTrue(shown[0], shown[0].startsWith("Could not play video"));
        assertTrue(shown[1], shown[1].startsWith("This service is experiencing a problem"));
    }

    /** A clip the service does not have (404) ends in the error alert. */
    @Test
    public void failedDownloadEndsInErrorAlert() throws Exception {
        ItemTable list = new ItemTable();
        ModeTable clip = new ModeTable();
        clip.put("id", "nosuch");
        clip.put("title", "No such");
        clip.put("ext", "wav");
        list.addItem(clip);
        play(0, list);
        assertErrorAlert();
        // The requested path is id/id.ext, and the missing id answers 404.
        assertFetched("nosuch/nosuch.wav 404");
    }
}
