/*
 * Starts the app for real through MidpContext and checks its first screens. The splash progress
 * bar is measured by painting the splash offscreen and counting progress-coloured pixels. The
 * terms flow is walked with key presses, and after each press the shown screen is read back from
 * DisplayInfo.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class UiStartTest {
    static AppScreen cur() {
        return (AppScreen) DisplayInfo.getCurrent();
    }

    /**
     * Paints the splash into an offscreen image and finds the row with the most pixels in the
     * theme's progress colour, taking it as the bar. That length plus one is scaled against 90% of
     * the width: at width 200 the track is 180, so a 143-pixel row gives round(144 * 100 / 180) =
     * 80.
     */
    static int bar(SplashScreen s) {
        int w = s.getWidth(), h = s.getHeight(), max = 0;
        Image img = Image.createImage(w, h);
        s.paint(img.getGraphics());
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            int n = 0;
            for (int x = 0; x < w; x++) {
                // getRGB yields ARGB, so the alpha byte is masked off before comparing with the
                // theme colour.
                n += (px[y * w + x] & 0xFFFFFF) == Theme.getInstance().getProgressColor() ? 1 : 0;
            }
            max = Math.max(max, n);
        }
        return Math.round((max + 1) * 100f / (int) (w * 0.9));
    }

    /** Splash: startup moves the bar to 80; only 0/20/40/60/80 move it, then it creeps on. */
    @Test
    public void splashBarFollowsStartup() throws Exception {
        final AppContext app = MidpContext.start();
        MidpContext.await(() -> app.getEventSink() != null);
        final SplashScreen s = app.getMainScreen();
        assertTrue("" + bar(s), bar(s) >= 80);
        s.setProgress(20, "Connected!");
        assertTrue("" + bar(s), bar(s) >= 20 && bar(s) <= 22);
        s.setProgress(50, "Half");
        // 50 is not one of the steps that move the bar, so it must stay near 20 right after the
        // call.
        assertTrue("" + bar(s), bar(s) < 30);
        assertTrue(MidpContext.await(() -> bar(s) > 20));
    }

    /** Terms: Decline asks, its No returns; Accept gives the welcome page; Yes → audio test → Home. */
    @Test
    public void termsDeclineAskThenAcceptWelcome() throws Exception {
        AppContext app = MidpContext.start();
        AppScreen t = (AppScreen) MidpContext.awaitScreen(TermsScreen.class);
        assertEquals("Decline", t.getBackCommand());
        // Pressing -7 while Decline is the back command opens the confirmation; the second -7
        // answers No and returns to the same terms screen.
        t.keyPressed(-7);
        assertEquals("Confirm?", cur().getTitle());
        assertEquals("Yes", cur().getForwardCommand());
        cur().keyPressed(-7);
        assertSame(t, cur());
        assertFalse(app.getAppState().isTnc());
        t.keyPressed(-6);
        assertEquals("Welcome!", t.getTitle());
        assertTrue(t.itemAt(3) instanceof ButtonItem && t.itemAt(4) instanceof ButtonItem);
        // Focus starts on the first of the two buttons, so FIRE accepts.
        assertEquals(3, t.getFocusIndex());
        t.keyPressed(t.getKeyCode(Canvas.FIRE));
        assertTrue(cur() instanceof TncScreen);
        assertTrue(app.getAppState().isTnc());
        cur().keyPressed(-7);
        assertTrue(cur() instanceof NoAudioScreen);
        cur().keyPressed(-7);
        assertTrue(cur() instanceof TncScreen);
        cur().keyPressed(-6);
        assertTrue(cur() instanceof HomeForm);
    }
}
