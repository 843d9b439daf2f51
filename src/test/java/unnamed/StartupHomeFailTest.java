/*
 * Sets the home channel data to null so its request gets 404, then checks the error alert and the
 * splash text left showing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupHomeFailTest {
    // A missing home channel stops at 60% with the service error.
    @Test
    public void homeChannelFailureShowsError() throws Exception {
        MidpContext.start(MidpContext.dataWith("channels/home.xml", null));
        AlertForm alert = (AlertForm) MidpContext.awaitScreen(AlertForm.class);
        // The request log serves as the failure message. The alert must have no forward command
        // and Back as its back command.
        assertEquals(MidpContext.log(), "Error! null Back", alert.getTitle() + " " + alert.getForwardCommand() + " " + alert.getBackCommand());
        assertTrue(MidpContext.log().contains("/api/channel/home 404"));
        assertEquals("Downloading channels...", StartupTest.splashText());
    }
}
