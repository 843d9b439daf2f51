/*
 * Starts the app with appauth.xml data set to null, so the appauth request is answered with 404,
 * then checks where startup stops.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupAuthFailTest {
    // A failed appauth stops at 40%, queues an authfailed event and shows a fatal error.
    @Test
    public void authFailureEndsInFatalError() throws Exception {
        MidpContext.start(MidpContext.dataWith("appauth.xml", null));
        AlertForm alert = (AlertForm) MidpContext.awaitScreen(AlertForm.class);
        // Title, forward and back commands are joined with spaces, so More must be the forward
        // command and Exit the back command.
        assertEquals("Error! More Exit", alert.getTitle() + " " + alert.getForwardCommand() + " " + alert.getBackCommand());
        assertTrue(MidpContext.log().contains("/api/mobiapp/appauth 404"));
        assertFalse(MidpContext.log().contains("/api/channel/"));
        assertEquals("Authorizing...", StartupTest.splashText());
        assertEquals(1, ((NamedItem) ServiceRegistry.getInstance().lookup("event-history")).size());
    }
}
