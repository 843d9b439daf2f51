/*
 * Adds 1.0.0 to the blockedvers list in appauth.xml, then checks the resulting upgrade alert and
 * what its left key opens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartupBlockedTest {
    // A blocked version must upgrade (or exit); Upgrade explains that the browser opens.
    @Test
    public void blockedVersionRequiresUpgrade() throws Exception {
        MidpContext.start(StartupTest.authWith("0.9.1</blockedvers>", "0.9.1 1.0.0</blockedvers>"));
        AlertForm alert = (AlertForm) MidpContext.awaitScreen(AlertForm.class);
        assertEquals("Upgrade app", alert.getTitle());
        assertEquals("Upgrade Exit", alert.getForwardCommand() + " " + alert.getBackCommand());
        // -6 is the left key, here Upgrade. The Information alert it brings has Ok as forward and
        // no back command, and no channel was ever fetched.
        alert.keyPressed(-6);
        AlertForm info = (AlertForm) DisplayInfo.getCurrent();
        assertEquals("Information Ok null", info.getTitle() + " " + info.getForwardCommand() + " " + info.getBackCommand());
        assertFalse(MidpContext.log().contains("/api/channel/"));
    }
}
