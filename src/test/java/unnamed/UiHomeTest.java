/*
 * Walks the home, menu, help, feedback, recommend, permission and alert screens by key presses on
 * one app instance that all tests share. home() starts the app and accepts the terms only on first
 * use, then goes to Home each time, so each test begins there. The helpers press keys on whatever
 * screen is current. Pages the app opens are caught as the text of emulator messages. Key -6 is
 * the left soft key and -7 the right.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class UiHomeTest {
    static AppContext app;
    static TextBox box;
    /**
     * Collects the text of every emulator message, and opened() looks for a url fragment in it.
     */
    static final java.util.List<String> urls = new java.util.Vector<>();

    static {
        org.microemu.app.ui.Message.addListener((level, title, text, e) -> urls.add(text));
    }

    static boolean opened(String url) throws Exception {
        return MidpContext.await(() -> urls.toString().contains(url));
    }

    static AppScreen cur() {
        return (AppScreen) DisplayInfo.getCurrent();
    }

    static void key(int k) {
        cur().keyPressed(k);
    }

    static void pick(int i) {
        AppScreen s = cur();
        // Moves focus one step toward i per key press, for at most 20 steps, then fires on
        // whatever is focused, even if i was not reached.
        for (int n = 0; n < 20 && s.getFocusIndex() != i; n++) {
            key(s.getKeyCode(s.getFocusIndex() < i ? Canvas.DOWN : Canvas.UP));
        }
        key(s.getKeyCode(Canvas.FIRE));
    }

    static void type(int i, String text) throws Exception {
        AppScreen s = cur();
        pick(i);
        final Display d = Display.getDisplay(app);
        // box still holds the previous text box, so this waits for a new one instead of returning
        // at once on the old one.
        MidpContext.await(() -> d.getCurrent() instanceof TextBox && d.getCurrent() != box);
        box = (TextBox) d.getCurrent();
        // The text is set on the box, and then the box is handed to the field's commandAction with
        // a null command so the field takes it.
        box.setString(text);
        ((InputField) s.itemAt(i)).commandAction(null, box);
    }

    static HomeForm home() throws Exception {
        if (app == null) {
            app = MidpContext.start();
            MidpContext.awaitScreen(TermsScreen.class);
            // The first time, accepts the terms with the left key and then entry 4 of what that
            // shows.
            key(-6);
            pick(4);
        }
        app.goHome();
        return (HomeForm) MidpContext.awaitScreen(HomeForm.class);
    }

    static void menu(int i) throws Exception {
        home();
        key(-6);
        pick(i);
    }

    /** Home: titled tiles with thumbnails; a clip → detail, a sub-channel → its list; Back → Exit? whose No returns. */
    @Test
    public void homeTilesOpenAndExitAsks() throws Exception {
        HomeForm h = home();
        String[] titles = {"News", "Tone", "Movie"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TileItem) h.itemAt(i)).getTitle());
        }
        // The third tile's thumbnail is expected to be fetched from the movie folder.
        assertTrue(MidpContext.await(() -> MidpContext.log().contains("/api/file/movie/162x56.jpg")));
        pick(1);
        assertEquals("Tone", cur().getTitle());
        assertTrue(cur() instanceof ItemDetailScreen);
        key(-7);
        assertSame(h, cur());
        pick(0);
        AppScreen list = (AppScreen) MidpContext.awaitScreen(ResultListScreen.class);
        assertEquals("News", list.getTitle());
        assertEquals("Beep", ((ThumbItem) list.itemAt(0)).getTitle());
        key(-7);
        assertSame(h, cur());
        // Back on Home asks Exit?, and Back there, its No, returns to the same Home.
        key(-7);
        assertTrue(cur() instanceof ExitConfirmScreen);
        key(-7);
        assertSame(h, cur());
    }

    /** Menu: Home's left key lists Tips/Stats/Help/Recommend/Exit, each reaching its screen (Select too; Tips opens the service's page); Back closes it. */
    @Test
    public void menuChoicesReachTheirScreens() throws Exception {
        String[] names = {"Tips", "Stats", "Help", "Recommend", "Exit"};
        Class[] to = {TipsScreen.class, StatsScreen.class, HelpForm.class, RecommendForm.class, ExitConfirmScreen.class};
        for (int i = 0; i < 5; i++) {
            home();
            key(-6);
            assertEquals(names[i], ((ThumbItem) cur().itemAt(i)).getTitle());
            pick(i);
            assertTrue(names[i], to[i].isInstance(cur()));
        }
        // The first left key opens the menu, the second selects its first entry, Tips, and the
        // third is expected to open the tips page.
        home();
        key(-6);
        key(-6);
        key(-6);
        assertTrue(opened("/help/tips.xhtml"));
        home();
        key(-6);
        key(-7);
        assertTrue(cur() instanceof HomeForm);
    }

    /** Help: topics open No Audio, Networking (Tips), Feedback, About (Back → Help); Tips opens its page; Change Encoding toggles, "Success!". */
    @Test
    public void helpTopicsOpenTheirScreens() throws Exception {
        menu(2);
        AppScreen help = cur();
        int[] topics = {0, 3, 6, 7};
        Class[] to = {NoAudioScreen.class, HelpTopicForm.class, FeedbackForm.class, AboutScreen.class};
        for (int i = 0; i < 4; i++) {
            pick(topics[i]);
            assertTrue(to[i].isInstance(cur()));
            // Only No Audio has Test as its forward command and Networking has Tips; the other two
            // have none.
            assertEquals(i == 1 ? "Tips" : i == 0 ? "Test" : null, cur().getForwardCommand());
            // Left then right each time: for Networking, the left key opens the tips page that is
            // checked after the loop, and Back returns to Help.
            key(-6);
            key(-7);
            assertSame(help, cur());
        }
        assertTrue(opened("vidora.example/wap/tips.xhtml"));
        urls.clear();
        pick(4);
        key(-6);
        assertTrue(opened("/index.xhtml"));
        key(-7);
        pick(2);
        assertEquals("No Video", cur().getTitle());
        PersistAccess store = (PersistAccess) ServiceRegistry.getInstance().lookup("PersistHashIntf");
        String codec = store.get("codec");
        // FIRE on No Video changes the stored codec, whatever it held before, and shows Success!.
        key(cur().getKeyCode(Canvas.FIRE));
        assertEquals("Success!", cur().getTitle());
        assertNotEquals(codec, store.get("codec"));
        key(-7);
        assertSame(help, cur());
        key(-7);
        assertTrue(cur() instanceof HomeForm);
    }

    /** Feedback: empty, no-feedback and bad e-mail alerts (Ok keeps the input), then a valid report reaches the service. */
    @Test
    public void feedbackChecksThenSends() throws Exception {
        menu(2);
        pick(6);
        AppScreen f = cur();
        // Entry 3 sends, and with both fields empty it alerts; the right key returns to the same
        // form.
        pick(3);
        assertEquals("Feedback Empty!", cur().getTitle());
        key(-7);
        assertSame(f, cur());
        type(1, "a@b.c");
        pick(3);
        assertEquals("Feedback Empty!", cur().getTitle());
        key(-7);
        type(1, "bad");
        type(2, "Nice app");
        pick(3);
        assertEquals("Invalid Email!", cur().getTitle());
        key(-7);
        assertEquals("Nice app", ((InputField) f.itemAt(2)).getText());
        type(1, "me@x.org");
        pick(3);
        assertEquals("Information", cur().getTitle());
        key(-7);
        assertTrue(cur() instanceof HelpForm);
        // Both requests are expected: the e-mail-only attempt with msg/null and the full one, with
        // @ encoded as %40 and space as %20.
        assertTrue(MidpContext.await(() -> MidpContext.log().contains("msg/null/from/a%40b.c")
                && MidpContext.log().contains("msg/Nice%20app/from/me%40x.org")));
    }

    /** Recommend: "Error!" on empty name, bad e-mail, short number; e-mail reaches the service; SMS swaps the field; Back → Home. */
    @Test
    public void recommendChecksThenSends() throws Exception {
        menu(3);
        AppScreen r = cur();
        // Item 1 starts selected and entry 5 sends; field 3 takes the name and field 4 the
        // contact.
        assertTrue(((ChoiceItem) r.itemAt(1)).isSelected());
        pick(5);
        assertEquals("Error!", cur().getTitle());
        key(-7);
        assertSame(r, cur());
        type(3, "Ann");
        type(4, "bad");
        pick(5);
        assertEquals("Error!", cur().getTitle());
        key(-7);
        type(4, "b@c.de");
        pick(5);
        assertEquals("Success!", cur().getTitle());
        key(-7);
        assertTrue(MidpContext.await(() -> MidpContext.log().contains("event/mail 200 body=To: b@c.de")));
        ScreenItem mail = r.itemAt(4);
        // Entry 2 switches to SMS, which deselects item 1 and puts a new item in place of field 4.
        pick(2);
        assertFalse(((ChoiceItem) r.itemAt(1)).isSelected());
        assertNotSame(mail, r.itemAt(4));
        type(3, "Ann");
        // Five digits are rejected, while the ten-digit number below is accepted.
        type(4, "12345");
        pick(5);
        assertEquals("Error!", cur().getTitle());
        key(-7);
        type(4, "0123456789");
        pick(5);
        assertEquals("Success!", cur().getTitle());
        key(-7);
        // The first Back closes the Success! alert, and the second leaves Recommend for Home.
        key(-7);
        assertTrue(cur() instanceof HomeForm);
    }

    /** Permission settings: More opens the help index, Play is focused, Exit asks and its No returns. */
    @Test
    public void permissionFormKeys() throws Exception {
        home();
        PermissionForm p = new PermissionForm();
        // Initialising the form on the navigator root makes it the current screen.
        p.init(Navigator.getRoot());
        assertSame(p, cur());
        assertEquals("More", p.getForwardCommand());
        assertTrue(p.itemAt(p.getFocusIndex()) instanceof Button);
        urls.clear();
        key(-6);
        assertTrue(opened("/index.xhtml"));
        pick(3);
        assertSame(p, cur());
        key(-7);
        assertTrue(cur() instanceof ExitConfirmScreen);
        key(-7);
        assertSame(p, cur());
    }

    /** Alerts: an unplayable clip gives "Error!" with only Back (→ Home); upgrade's left key gives "Information" with only Ok. */
    @Test
    public void errorAndUpgradeAlertKeys() throws Exception {
        home();
        pick(2);
        // Tile 2 opens the movie detail, and entry 1 there is expected to start the clip that
        // cannot play.
        pick(1);
        MidpContext.await(() -> "Error!".equals(cur().getTitle()));
        assertEquals("Error!", cur().getTitle());
        assertNull(cur().getForwardCommand());
        // The left key has no command on this alert, so the alert stays.
        key(-6);
        assertEquals("Error!", cur().getTitle());
        key(-7);
        assertTrue(cur() instanceof HomeForm);
        // The upgrade-required alert offers Exit as its back command. Its left key gives
        // Information, on which the right key changes nothing.
        app.getStreamController().showUpgradeRequired();
        assertEquals("Exit", cur().getBackCommand());
        key(-6);
        assertEquals("Information", cur().getTitle());
        assertNull(cur().getBackCommand());
        key(-7);
        assertEquals("Information", cur().getTitle());
    }
}
