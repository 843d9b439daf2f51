/*
 * Form for recommending the application to a friend by email or SMS. build() lays the form out
 * from the saved name, address, number and last channel. onItemAction keeps the two choice items
 * exclusive and swaps the matching input field, and on Send it validates, sends and reports
 * through an AlertForm that has this form as its listener. That alert's Ok is its back label, so
 * it calls onShow, which rebuilds the form and re-arms Send.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

/**
 *     (Email Page)
 *      GUI form to send a recommendation to a friend.
 */
final public class RecommendForm extends AppScreen implements ItemActionListener, AlertListener
{
    private ScreenHost navigator; //Use reference to navigator to return to it on back.     
	
	private static final String BACK = "Back";
	private static final String SEND_TO_FRIEND = "Recommend to friend";
	private static final String FRIEND_EMAIL_ID = "Enter your friend's e-mail Id:";
	private static final String FRIEND_PHONE_NUMBER = "Enter your friend's number:";
	private static final String YOUR_NAME = "Enter your name:";
	private static final String SELECT_TYPE = "Select type:";
   
	private final ChoiceItem emailOption = new ChoiceItem("via EMail");
	private final ChoiceItem smsOption = new ChoiceItem("via SMS");
	private final TextItem lblSendTo = new TextItem(SELECT_TYPE);
	private final InputField txtName = new InputField(YOUR_NAME);
	/**
	 * Entry is capped at 12 characters; Send requires at least 10.
	 */
	private final InputField txtNumber = new InputField(FRIEND_PHONE_NUMBER, 12, TextField.PHONENUMBER);
	private final InputField txtEmailId = new InputField(FRIEND_EMAIL_ID, 256, TextField.EMAILADDR);
	private final ButtonItem SEND = new ButtonItem("Send");
	
    /**
     * Last values typed in, kept so build() can refill the fields after an alert returns; a
     * successful send clears them.
     */
    private String personalName;
    private String emailAddress;
    private String phoneNumber;
    /**
     * True when SMS was the channel on the last Send; build() uses it to choose which option and
     * input to show.
     */
    private boolean lstSendChoice = false;
    /**
     * Set when Send is pressed and reset only in build(), so further Send actions are ignored
     * until an alert's Ok rebuilds the form.
     */
    private boolean msgSent;
    
    private static final int SENT_TO_EMAIL = 0;
    private static final int SENT_TO_SMSTEXT = 1;
	
    public RecommendForm(ScreenHost emailNavigator)
    {
        navigator = emailNavigator; //To be used by onBack to pop the displayed screen.
        
        build();
    }
    
    private final void build()
    {
        // build() runs again from onShow after every alert, so the items are removed first and are
        // not appended twice.
        clear();
        
        setTitle(SEND_TO_FRIEND);
        // Only a back label is given; there is no forward command.
        setCommands(null, BACK);
        
        append(lblSendTo);
        append(emailOption);
        append(smsOption);
        
        txtName.setText(personalName); //null for first time.
        txtEmailId.setText(emailAddress);
        txtNumber.setText(phoneNumber);

        append(txtName);

        if (lstSendChoice)
        {
            // sms
            smsOption.setSelected(true);
            append(txtNumber);
            
            setDefault(smsOption);
        }
        else
        {
            // email
            emailOption.setSelected(true);
            append(txtEmailId);
            
            setDefault(emailOption);
        }
         
        // Send stays last; onItemAction appends it again after swapping fields so it stays at the
        // bottom.
        append(SEND);
        
        setCommandListener(this);
    
        msgSent = false;
        
        show();
    } 

    protected final void onBack()
    {
        // Returns to the navigator passed to the constructor, or to the host's previous screen
        // when there is none.
        if (navigator != null)
        {
            navigator.show();
        } 
        else 
        {
            AppContext.getInstance().getScreenHost().goBack();
        }
    }
	
    public final void onItemAction(FormItem c)
    {    	
		if(null != c)
		{
			if(c instanceof ChoiceItem)
			{
				// Both inputs are removed because either one may be on the form, then the chosen
				// one and Send are appended, keeping the order name, input, Send.
				if (c == emailOption)
				{
					if (emailOption.isSelected())
					{
						smsOption.setSelected(false);
						remove(txtNumber);
						remove(txtEmailId);
						remove(SEND);
						append(txtEmailId);
						append(SEND);					
					}
					else
					{
						smsOption.setSelected(true);
					}
				}
				else if (c == smsOption)
				{
					if (smsOption.isSelected())
					{
						emailOption.setSelected(false);
						remove(txtEmailId);
						remove(txtNumber);
						remove(SEND);
						append(txtNumber);
						append(SEND);
					}
					else
					{
						emailOption.setSelected(true);
					}
				}
				
				refresh();
				
				if (emailOption.isSelected())
				{
					txtEmailId.setLabel(FRIEND_EMAIL_ID);
				}
				else
				{
					txtEmailId.setLabel(FRIEND_PHONE_NUMBER);
				}				
			}
		}
        
        if (msgSent)
        {
            // Check that we haven't sent an email already - to prevent accidental email storms.
            return;
        }
		
        if (c == SEND)
        {
            // start sending the email by setting this here; the 
            // listener will check this variable and decide not to 
            // send off repeat emails from a stray call        	
			msgSent = true; 
			
			if(emailOption.isSelected())
			{
				lstSendChoice = false;
		    	personalName = txtName.getText();
		        emailAddress = txtEmailId.getText();
		        
				// The address check is loose: it needs an '@' and a '.' anywhere, e.g. "a@b" fails
				// for lacking a dot while "a.b@c" passes.
				if(personalName.equals("") || emailAddress.indexOf('@') == -1 || emailAddress.indexOf('.') == -1)			
				{					
					// An empty name takes priority over a bad address in the error message.
					if(personalName.equals(""))
					{
						(new AlertForm("Error!", "Please provide your input", null, "Ok", this, -1)).show();
					}
					else
					{
						String strErrMsg = "Invalid email address.\n\nPlease enter correct email.";
						(new AlertForm("Error!", strErrMsg, null, "Ok", this, -1)).show();
					}					
				}
				else
				{
					// sending the email off.
					Nameable theDB = null;
					String customerWapURL = null;
					
					try
					{
						// A failed lookup or a missing property leaves the url null, so the
						// built-in default below is used.
						theDB = (Nameable) (ServiceRegistry.getInstance().lookup("PersistHashIntf"));
						customerWapURL = theDB.getProperty("customer.wap.url");
					}
					catch (Exception ex)
					{
					}
					
					if (customerWapURL == null)
					{
						customerWapURL = "http://m.vendor.example";
					}
		
					try 
					{
						String emailSubject = personalName + " has shared " + "ClipBox" + " with you";
						String emailMessage = personalName + " wants you to try out " + "ClipBox" + "!" 
						+ " Visit " + customerWapURL + " to download " + "ClipBox" + " and enjoy watching premium video content on your phone!";
						
						(AppContext.getInstance().getMailer()).sendEmail(emailAddress, emailSubject, emailMessage);
						// Fields are cleared only after sendEmail returns. If it throws, an alert
						// tells so, and its Ok rebuilds the form, which re-arms Send.
						txtName.setText(null);
						txtEmailId.setText(null);					
						showResult(SENT_TO_EMAIL, emailAddress);
						// The saved values are cleared too, since build() refills the inputs from
						// them when the success alert's Ok calls onShow.
						personalName = null;
						emailAddress = null;
					} 
					catch (Exception ex) 
					{
						(new AlertForm("Error!", "Could not send email.", null, "Ok", this, -1)).show();
					}           
				}
			}
			else if(smsOption.isSelected())
			{
				lstSendChoice = true;
				personalName = txtName.getText();				
				phoneNumber = txtNumber.getText();
				
				// The number needs at least 10 characters, e.g. 9 digits fails and 10 passes.
				if(personalName.equals("") || null == phoneNumber || phoneNumber.length() < 10)			
				{
					String strErrMsg;
					
					if(personalName.equals(""))
					{
						strErrMsg = "Please provide your input";
					}
					else
					{
						strErrMsg = "Invalid mobile number.\n\nPlease enter 10 digit number.";
					}
					
					(new AlertForm("Error!", strErrMsg, null, "Ok", this, -1)).show();
				}
				else
				{
					// sending the sms off.
					Nameable theDB = null;
					String customerWapURL = null;
					
					try
					{
						theDB = (Nameable) (ServiceRegistry.getInstance().lookup("PersistHashIntf"));
						customerWapURL = theDB.getProperty("customer.wap.url");
					}
					catch (Exception ex)
					{
					}
					
					if (customerWapURL == null)
					{
						customerWapURL = "http://m.vendor.example";
					}
	        
			        try 
			        {
						String smsMessage = personalName + " wants you to try out " + "ClipBox" + "!" 
									+ " Visit " + customerWapURL + " to download " + "ClipBox" + " and enjoy watching premium video content on your phone!";					
			        	
					    SmsSender smsSender = new SmsSender((byte)0, phoneNumber, smsMessage);
				    	smsSender.send();
						txtName.setText(null);
						txtNumber.setText(null);					
						showResult(SENT_TO_SMSTEXT, phoneNumber);
						personalName = null;
						phoneNumber = null;
			        } 
			        catch (Exception ex) 
			        {
						(new AlertForm("Error!", "Could not send SMS.", null, "Ok", this, -1)).show();
					}
				}
			}
        }
    }

	/**
	 * Both outcomes show an alert with this form as listener, so its Ok rebuilds the form; any
	 * other code shows nothing.
	 */
	private final void showResult(int sentTo, String dest)
	{
		switch(sentTo)
		{
			case SENT_TO_EMAIL:
			{
				String resultMsg = "Email sent to " + dest + ", successfully!" + "\n\nThank you.";
				(new AlertForm("Success!", resultMsg, null, "Ok", this, -1)).show();
			}
			break;

			case SENT_TO_SMSTEXT:
			{					
				String resultMsg = "SMS sent to " + dest + ", successfully!" + "\n\nThank you.";
				(new AlertForm("Success!", resultMsg, null, "Ok", this, -1)).show();
			}
			break;
		}		
	}
	
    /**
     * Reached from the Ok of any alert this form shows, error or success.
     */
    public final void onShow(int resultCode)
    {
        build();
    }
    
    /**
     * No alert shown here has a forward label, so there is nothing to do.
     */
    public final void onDismiss(int resultCode)
    { 
    }
}
