/*
 * Splash screen showing a logo, a status line and a progress bar while the application loads. The
 * constructor works out the layout from the display size and starts a thread. Every second that
 * thread moves the bar up by 2 until it reaches a target. setProgress jumps the bar to a
 * checkpoint and raises the target by 20, so the bar creeps between checkpoints without passing
 * the next one, until stop() ends the loop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class SplashScreen extends AppScreen implements Runnable
{
    private Theme theme = Theme.getInstance();
    private String loadingText = "Loading...";
    private Image logoImage = null;
    private Image backgroundImage = null;
    
    private int progress = 0;
    private int barX;
    private int textY;
    private int barWidth;
    private int barHeight;
    private int screenWidth;
    private int screenHeight;
    private int logoY;
    private int textGap = 2;
    private int targetProgress = 20;
    private Thread loaderThread;
    private boolean stopped = false;

    public SplashScreen()
    {
        try
        {
            logoImage = ImageUtils.loadSizedImage("/splash.png", true);
        }
        catch (Exception ex) 
        {
        }
        
        screenWidth  = getDisplayWidth();
        screenHeight = getDisplayHeight();
        
        // Two thirds of the font height; e.g. a 15px font gives 30 / 3 = 10.
        barHeight = (theme.getFont().getHeight() << 1) / 3;
        // The bar is 90% of the width, centred; e.g. a width of 240 gives a 216px bar at x 12.
        barWidth  = (int)(screenWidth * 0.9);
        barX = (screenWidth - barWidth) / 2;
		
        // Portrait puts the logo in the middle of the top square and the bar midway below it; e.g.
        // 240x320 gives logoY 120 and textY 280.
        if ((screenHeight) > screenWidth)
        {
            logoY = (screenWidth / 2);
            textY = screenWidth + (screenHeight - screenWidth) / 2;
            textGap = (2);
        }
        else
        {
            // Landscape puts the logo at one third of the height and the bar at five sixths; e.g.
            // a height of 240 gives logoY 80 and textY 200.
            int third = screenHeight / 3;
            logoY = third;
            textY = third * 5 / 2;
            textGap =(1);
        }
        
        loaderThread = new Thread(this);
        loaderThread.start();

        Theme.setStatus("Welcome!");
    }

    public final void run()
    {
        // Showing happens on the loader thread, not in the constructor.
        show();
        
        do 
        {
            try 
            {
                Thread.sleep(1000);
            } 
            catch (Exception ex)
            {
            }

            // Once the next step would pass the target the loop only waits; e.g. at 20 with target
            // 20 it idles until setProgress raises the target.
            if ((progress + 2) > targetProgress)
            {
                continue;
            }
            progress = progress + 2;

            refresh();
            
        } while (stopped == false);
		
        if (loaderThread != null)
        {
            // a thread joining itself would block forever
            if (loaderThread != Thread.currentThread())
            {
                try
                {
                	loaderThread.join();
                }
                catch (Exception ex)
                {
                }
            }
            
            loaderThread = null;
        }
    }

    public final void stop()
    {
        // The loader loop tests this after each one-second sleep.
        stopped = true;
    }

    public final void setMessage(String message)
    {
        loadingText = message;
        refresh();
    }

    public final void setProgress(int percent, String message)
    {
        loadingText = message;

        // Only these five checkpoints move the bar; any other percent, 100 included, only changes
        // the message and repaints.
        switch (percent)
        {
            case 0:
            	progress = 0;
            	targetProgress = 20;
            	break;
            	
            case 20:
            	progress = 20;
            	targetProgress = 40;
            	break;
            	
            case 40:
            	progress = 40;
            	targetProgress = 60;
            	break;
            	
            case 60:
            	progress = 60;
            	targetProgress = 80;
            	break;
            	
            case 80:
            	progress = 80;
            	targetProgress = 100;
            	break;
        }

        refresh();
    }

    protected final void paintBackground(Graphics g)
    {
        if (Theme.getInstance().getBackgroundPath() != null)
        {
            // The tiled image is built once at screen size and cached; if building it throws, this
            // paint uses the solid colour and the next paint tries again.
            if (backgroundImage == null)
            {
                try
                {
                    backgroundImage = ImageUtils.loadTiledImage(Theme.getInstance().getBackgroundPath(), screenWidth, screenHeight);
                } 
                catch (Exception ex)
                {
                    g.setColor((Theme.getInstance().getBackgroundColor()));
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    
                    return;
                }
            }
            
            g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            
            return;
        }
        
        g.setColor((Theme.getInstance().getBackgroundColor()));
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    protected final synchronized void paintContent(Graphics g)
    {
        paintBackground(g);
        if (logoImage != null) {
            g.drawImage(logoImage, (screenWidth / 2), logoY, Graphics.HCENTER | Graphics.VCENTER);
        }
            
        g.setFont(Theme.getInstance().getFont());
        g.setColor(theme.getTextColor()); // text color
        // The text ends textGap above the bar.
        g.drawString(loadingText, screenWidth / 2, textY - textGap, Graphics.HCENTER | Graphics.BOTTOM);

        // progress bar: filled part, then the outline
        int barY = textY + textGap;
        // The filled width is the progress share of the bar; e.g. 40 on a 216px bar gives about
        // 86.
        int filledWidth = (int) MathUtils.round(barWidth * (progress / 100.0));
        g.setColor(theme.getProgressColor());
        g.fillRect(barX, barY, filledWidth, barHeight);
        g.setColor(theme.getBorderColor());
        // drawRect covers one extra pixel in each direction, so the outline is drawn one smaller
        // to match the filled area.
        g.drawRect(barX, barY, barWidth - 1, barHeight - 1);
    }
}
