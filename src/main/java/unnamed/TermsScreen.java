/*
 * Terms of service screen that turns into a welcome page. The message names a terms location read
 * from an application property, or a built-in one. Accept (forward) clears the screen in place and
 * shows the welcome content with Yes and No buttons. Decline (back) opens a confirmation AlertForm
 * with this screen as listener. Either button records acceptance in the app state; No then goes
 * home and Yes opens the next screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 *  (lets you decline the Terms - Also a Welcome Page)
 * (TermsForm that lets you Accept/Decline and Exit the App)
 */
final public class TermsScreen extends AppScreen implements ItemActionListener, AlertListener
{
    private final ButtonItem declineCommand = new ButtonItem("No");
    private final ButtonItem acceptCommand = new ButtonItem("Yes");
    
    public TermsScreen()
    {
        setTitle("Terms of Service");
        setCommands("Accept", "Decline");
        
        Theme.setStatus("Welcome!");
        
        String strTncURL = null;
        
        // getAppProperty returns null when the property is absent, which selects the built-in text
        // below.
        strTncURL = ((AppContext.getInstance()).getMidlet()).getAppProperty("Jigsee-App-TnC");
                
        String tncMsg = null;
        
        if(null != strTncURL)
        {
	        StringBuffer sTncBuffer = new StringBuffer();
	        sTncBuffer.append("Please read the service agreement provided on our website at ").append("\n");
	        sTncBuffer.append(strTncURL).append("\n");
	        sTncBuffer.append("By clicking on accept, you declare that you have read the document and agree to be bound by the terms specified in it.");
	        
	        tncMsg = sTncBuffer.toString();
        }
        else
        {
        	tncMsg = "Please read the service agreement provided on our website at \nwww.vendor.example/terms.html\nBy clicking on accept, you declare that you have read the document and agree to be bound by the terms specified in it.";
        }
        
        append(new TextItem(tncMsg));
    }
    
    /**
     * The confirmation alert's Yes is its forward label, so it routes to onDismiss, which exits.
     * No routes to onShow, which redisplays this screen.
     */
    protected final void onBack()
    {
        AlertForm form;
        // The dialog is built through its setters instead of the full constructor, so the listener
        // is attached separately before showing.
        form = new AlertForm(0);
        form.setTitle("Confirm?");
        form.append(new TextItem("Are you sure you want to decline?\nDeclining will exit the application.", Font.STYLE_BOLD));
        form.setCommands("Yes", "No");
        form.setListener(this);
        form.show();
        return;
    }

    protected final void onForward()
    {
    	Image logoImage;
    	
    	clear();
    	
        setTitle("Welcome!");
        // Both commands are removed, so only the two buttons act on this page.
        setCommands(null, null);
        
        Theme.setStatus("Welcome!");
        
        // If the image does not load, the page simply has no logo.
        if ((logoImage = ImageUtils.loadSizedImage("/logo.png", true)) != null)
        {
        	append(new PictureItem(logoImage, Graphics.HCENTER));
        }
        
        append(new TextItem("You're New!", Font.STYLE_BOLD));
        append(new TextItem("Do you want to test your phone's Audio?", Font.STYLE_BOLD));
        append(acceptCommand);
        append(declineCommand);
        setCommandListener(this);
    }
    
    public final void onItemAction(FormItem item)
    {
        // Acceptance is recorded before the item is checked, so both Yes and No record it.
        AppContext app = AppContext.getInstance();
        
        (app.getAppState()).acceptTncAndReset(true);
         
        if (item == declineCommand)
        {
            app.goHome();
            return;
        }
        
        if (item == acceptCommand)
        {
        	(new TncScreen(this, true)).show();
            
            return;
        }
    }
    
    public final void onDismiss(int resultCode)
    {
        (AppContext.getInstance()).exitApp();
    }
    
    public final void onShow(int resultCode)
    {
        show();
        return;
    }  
}
