/*
 * Sets latestver to 9.0.0 with a regex that replaces whatever text follows the opening tag. It
 * then walks the optional upgrade alert and the decline path on Terms.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UiAlertTest {
    /** Startup's upgrade dialog: Later (right) resumes startup to Terms; Decline's Yes (left) exits. */
    @Test
    public void upgradeLaterResumesThenDeclineYesExits() throws Exception {
        String auth = new String(Files.readAllBytes(new File("stubs/standin/data/appauth.xml").toPath()), "UTF-8");
        final AppContext app = MidpContext.start(MidpContext.dataWith("appauth.xml", auth.replaceAll("<latestver>[^<]*", "<latestver>9.0.0")));
        AppScreen a = (AppScreen) MidpContext.awaitScreen(AlertForm.class);
        assertEquals("Upgrade app", a.getTitle());
        assertEquals("Upgrade", a.getForwardCommand());
        a.keyPressed(-7);
        AppScreen t = (AppScreen) MidpContext.awaitScreen(TermsScreen.class);
        assertTrue(t instanceof TermsScreen);
        // The right key on Terms asks Confirm?, and that alert's left key, Yes, ends the app,
        // which shows as a null MIDlet context.
        t.keyPressed(-7);
        assertEquals("Confirm?", DisplayInfo.getCurrent().getTitle());
        ((AppScreen) DisplayInfo.getCurrent()).keyPressed(-6);
        assertTrue(MidpContext.await(() -> org.microemu.MIDletBridge.getMIDletContext(app) == null));
    }
}
