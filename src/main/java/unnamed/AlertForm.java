package unnamed;

/**
 * Class with advanced features to present an AlertScreen.
 * Although the use of Alert is preferred,
 * this class provides the features of Display alert type without
 * the animation lended by the system.
 * This screen should be dismissed by user action only.
 */
final public class AlertForm extends AppScreen
{
    private final TextItem messageText = new TextItem();
    private AlertListener listener;
    private int resultCode;
    
    /**
     * Builds an empty alert; the caller must set the title, commands and listener.
     */
    public AlertForm(int unused)
    {
        resultCode = 0;
    }
    
    /**
     * Displays an Alert like form with the specified parameters.
     * Unfortunately, system alerts are handled by J2ME entirely.
     * And therefore have to be represented differently.

     * @param title Title
     * @param text Text message to display in the alert box.
     * @param leftCommand Label for forward soft-key.
     * @param rightCommand Label for back soft-key.
     * @param listener Listener to associate with this Form so that the correct event
     * can be notified. The onShow event is notified in response to the back
     * action. The onDismiss event is notified in response to the forward action.
     * @param resultCode code that the event notifiers should expect.
     */
    public AlertForm(String title, String text, String leftCommand,
                     String rightCommand, AlertListener listener, int resultCode)
    {
        setTitle(title);
        
        setCommands(leftCommand, rightCommand);
        
        messageText.setText(text);
        
        // The message item is removed first, which keeps a single copy of it on the form.
        remove (messageText);
        append(messageText);
        
        refresh();
        
        this.listener = listener;
        this.resultCode = resultCode;
    }

    public final void setListener(AlertListener listener)
    {
        this.listener = listener;
    }

    /**
     * Notifies the set AlertListener of
     * the back action in this alert.
     */
    protected final void onBack()
    {
        super.onBack();
        
        // The listener is notified only when a back label was given; with a null rightCommand, back
        // does nothing here.
        if (listener != null && getBackCommand() != null)
        {
            dismiss();
            listener.onShow(resultCode);
        }
        return;
    }

    /**
     * Notifies the set AlertListener of
     * the forward action in this alert.
     */
    protected final void onForward()
    {
        if (listener != null && getForwardCommand() != null)
        {
            dismiss();
            listener.onDismiss(resultCode);
        }
        return;
    }
}
