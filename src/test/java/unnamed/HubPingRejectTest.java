package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class HubPingRejectTest {
    // A ping the service rejects with 400 clears the whole history, even events the ping did not carry.
    @Test
    public void rejectedPingClearsHistory() throws Exception {
        MidpContext.start(StartupTest.authWith("${server}</avp>\n  <avp a=\"homechid\"", "${server}bad^/</avp>\n  <avp a=\"homechid\"", " benchmark<", "<"));
        MidpContext.awaitScreen(TermsScreen.class);
        final NamedItem history = (NamedItem) ServiceRegistry.getInstance().lookup("event-history");
        EventReporter reporter = AppContext.getInstance().getReporter();
        // The send is not forced, so the event only lands in the history.
        reporter.send(8, new Hashtable(), false);
        assertEquals(1, history.size());
        Thread.sleep(2);
        reporter.send(0, new Hashtable(), true);
        // await polls for up to ten seconds.
        assertTrue(MidpContext.await(() -> history.size() == 0));
    }
}
