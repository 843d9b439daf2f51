/*
 * Raises latestver to 1.0.1 and appends 11.0.0 after 0.9.1, then checks the optional upgrade alert
 * and that startup waits on it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupUpgradeTest {
    // A newer latestver (1.0.0 not blocked by 11.0.0) offers an upgrade; Later carries on to the home channel.
    @Test
    public void newerVersionOffersUpgradeThenLater() throws Exception {
        MidpContext.start(StartupTest.authWith("<latestver>1.0.0", "<latestver>1.0.1", "0.9.1<", "0.9.1 11.0.0<"));
        AlertForm alert = (AlertForm) MidpContext.awaitScreen(AlertForm.class);
        assertEquals("Upgrade app", alert.getTitle());
        assertEquals("Upgrade Later", alert.getForwardCommand() + " " + alert.getBackCommand());
        assertFalse(MidpContext.log().contains("/api/channel/"));
        // -7, the right key, is Later. Only after it is the home channel fetched and Terms shown.
        alert.keyPressed(-7);
        assertTrue(MidpContext.awaitScreen(TermsScreen.class) instanceof TermsScreen);
        assertTrue(MidpContext.log().contains("/api/channel/home 20"));
    }
}
