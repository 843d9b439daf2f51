package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
    @Test
    public void firstRunReachesTerms() throws Exception {
        MidpContext.start();
        assertTrue(MidpContext.awaitScreen(TermsScreen.class) instanceof TermsScreen);
        String log = MidpContext.log();
        assertTrue(log, log.contains("appsync") && log.contains("appauth") && log.contains("api/channel/home"));
    }
}
