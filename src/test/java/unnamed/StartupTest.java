/*
 * Holds helpers that the other startup tests share: splashText reads the splash screen's private
 * loadingText field by reflection, and authWith builds edited appauth.xml data. It also has the
 * first-run test, which checks the order of requests and what startup persists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class StartupTest {
    static String splashText() throws Exception {
        Field f = SplashScreen.class.getDeclaredField("loadingText");
        f.setAccessible(true);
        return (String) f.get(AppContext.getInstance().getMainScreen());
    }

    static File authWith(String... fromTo) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("stubs/standin/data/appauth.xml")), "UTF-8");
        // Arguments come in pairs of search text and replacement, so their count must be even.
        // Each search text must occur, and every occurrence is replaced; for example, four
        // arguments make two edits.
        for (int i = 0; i < fromTo.length; i += 2) {
            assertTrue(fromTo[i], xml.contains(fromTo[i]));
            xml = xml.replace(fromTo[i], fromTo[i + 1]);
        }
        return MidpContext.dataWith("appauth.xml", xml);
    }

    // appsync stores the uuid, appauth the config; the home channel at 80% brings Terms on a first run.
    @Test
    public void firstRunConversation() throws Exception {
        AppContext app = MidpContext.start();
        assertTrue(MidpContext.awaitScreen(TermsScreen.class) instanceof TermsScreen);
        String log = MidpContext.log();
        // Matching " 20" accepts any 20x status after the path, and the three positions must rise
        // in the order sync, auth, home.
        int sync = log.indexOf("/api/mobiapp/appsync 20");
        int auth = log.indexOf("/api/mobiapp/appauth 20");
        assertTrue(log, sync >= 0 && sync < auth && auth < log.indexOf("/api/channel/home 20"));
        PersistAccess persist = (PersistAccess) ServiceRegistry.getInstance().lookup("PersistHashIntf");
        // A uuid is 36 characters of lowercase hex digits and hyphens, and CdnConfig must report
        // the same value as its instance id.
        assertTrue(persist.get("uuid"), persist.get("uuid").matches("[0-9a-f-]{36}"));
        assertEquals(persist.get("uuid"), CdnConfig.instanceId());
        assertEquals(app.getAppProperty("Jigsee-Server"), persist.get("mserver"));
        assertEquals(persist.get("mserver"), persist.get("activeserver"));
        assertEquals("home", persist.get("homechid"));
        assertEquals("12000", persist.get("TransportFactoryIntf.watchdogtimeout"));
        assertEquals("Starting...", splashText());
        assertEquals(3, app.getHomePlaylist().getItems().size());
    }
}
