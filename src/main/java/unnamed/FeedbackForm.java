/*
 * Collects an e-mail address and free-text feedback, checks them on Submit and sends them with
 * device parameters through the app's reporter. In skip mode the form is never built once the app
 * state reports it as rated, and leaving goes home or to the exit screen instead of the parent.
 * Each validation failure shows an alert with result code 1. onShow answers that code by calling
 * buildUi again, which refills the new fields from savedEmail and savedFeedback captured at
 * submit. A full submit ends at the exit screen in skip mode, or otherwise with a thank-you alert
 * and cleared fields.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

public final class FeedbackForm extends AppScreen implements ScreenListener, AlertListener {
    /**
     * Screen shown again on Back outside skip mode and after the final alert returns.
     */
    private ScreenHost parent;
    private AlertForm dialog;
    private TextItem prompt;
    private InputField emailField;
    private InputField feedbackField;
    private Button submitButton;
    /**
     * Snapshots of the two fields taken at every submit; buildUi copies them back in, and onShow's
     * non-rebuild path resets them to null.
     */
    private String savedFeedback;
    private String savedEmail;
    /**
     * True when the form is an optional step: the right soft key reads Skip, and exits lead home
     * or to the exit screen rather than to the parent.
     */
    private boolean skipMode;

    public FeedbackForm(ScreenHost parent, boolean skip) {
        this.parent = parent;
        skipMode = skip;
        // Returns before buildUi, so in this case none of the items are created.
        if (skipMode && AppContext.getInstance().getAppState().isRated()) {
            AppContext.getInstance().goToHome();
            return;
        }
        buildUi();
    }

    /**
     * Creates new items on every call, so a rebuild after an alert replaces the previous field
     * objects; the saved text is what carries the user's input across.
     */
    private final void buildUi() {
        setTitle("Give Feedback");
        if (skipMode) {
            setSoftKeys(null, "Skip");
        } else {
            setSoftKeys(null, "Back");
        }
        prompt = new TextItem("How do you like Zestra?\nTell us about it!", Font.STYLE_BOLD);
        prompt.center();
        emailField = new InputField("Your E-mail:", 256, TextField.EMAILADDR);
        feedbackField = new InputField("Your Feedback:", 256, TextField.ANY);
        submitButton = new Button("Submit");
        submitButton.setPosition(1);
        // Removes the items of any earlier build; without it a rebuild would append a second set.
        clear();
        if (savedEmail != null) {
            emailField.setText(savedEmail);
        }
        if (savedFeedback != null) {
            feedbackField.setText(savedFeedback);
        }
        append(prompt);
        append(emailField);
        append(feedbackField);
        append(submitButton);
        setFocus(emailField);
        setCommandListener(this);
        show();
    }

    protected final void goBack() {
        if (skipMode) {
            AppContext.getInstance().goToHome();
            return;
        }
        if (parent != null) {
            parent.show();
        }
    }

    public final void handleCommand(ScreenItem cmd) {
        if(cmd == submitButton) {
            savedFeedback = feedbackField.getText();
            savedEmail = emailField.getText();
            // Stays true only when both values are null or blank after trimming.
            boolean isEmpty = true;
            if (savedFeedback != null && savedFeedback.trim().length() > 0) {
                isEmpty = false;
            }
            if (savedEmail != null && savedEmail.trim().length() > 0) {
                isEmpty = false;
            }
            if (isEmpty) {
                dialog = new AlertForm("Feedback Empty!", "No feedback received.\n Please enter email-id and Feedback.", null, "Ok", this, 1);
                dialog.show();
                return;
            }
            if (savedFeedback == null || savedFeedback.equals("") || savedFeedback.trim().length() <= 0) {
                sendFeedback(true);
                dialog = new AlertForm("Feedback Empty!", "Please enter feedback", null, "Ok", this, 1);
                dialog.show();
                return;
            }
            // This only checks that '@' and '.' each occur somewhere, so "a.b@c" is accepted.
            if (savedEmail == null || savedEmail.indexOf('@') == -1 || savedEmail.indexOf('.') == -1) {
                sendFeedback(true);
                dialog = new AlertForm("Invalid Email!", "Please enter a valid email ID.", null, "Ok", this, 1);
                dialog.show();
                return;
            }
            sendFeedback(false);
        }
    }

    /**
     * Marks the app as rated before sending, so even a silent partial send makes a later skip-mode
     * constructor go straight home. Exceptions from the send are swallowed, so the UI flow
     * continues whether or not the report went out.
     */
    private final void sendFeedback(boolean silent) {
        AppContext.getInstance().getAppState().markRated(true);
        try {
            try {
                DeviceInfo.init();
                Hashtable hashtable = DeviceInfo.newParams();
                String message;
                // Reads the live fields rather than the saved values; null or empty text is sent
                // as the literal string "null".
                if ((message = feedbackField.getText()) == null || message.length() <= 0) {
                    message = "null";
                }
                hashtable.put("msg", message);
                String from;
                if ((from = emailField.getText()) == null || from.length() <= 0) {
                    from = "null";
                }
                hashtable.put("from", from);
                hashtable.put("appusagecounter", new StringBuffer().append("").append(AppContext.getInstance().getAppState().getUsageCount()).toString());
                AppContext.getInstance().getReporter().send(0, hashtable, true);
            } catch (Exception ex) {
            }
            // Silent sends come from validation branches that show their own alert, so no
            // navigation happens here.
            if (silent) {
                return;
            }
            if (skipMode) {
                new ExitScreen().show();
                return;
            }

            if (!feedbackField.getText().equals("") && !emailField.getText().equals("")) {
                // Uses result code -1, so onShow takes the non-rebuild path and returns to the
                // parent.
                dialog = new AlertForm("Information", "Feedback submitted! \n\nThank you.", null, "Ok", this, -1);
                dialog.show();
            }
            AppContext.getInstance().getAppState().markRated(true);
            emailField.setText(null);
            feedbackField.setText(null);
        } catch (Exception ex) {
        }
    }

    public final void onShow(int resultCode) {
        // Code 1 is the Ok of the validation alerts; the form is rebuilt with the saved input.
        if (resultCode == 1) {
            buildUi();
            return;
        }
        if (skipMode) {
            new ExitScreen();
            return;
        }
        savedEmail = null;
        savedFeedback = null;
        parent.show();
    }

    public final void onDismiss(int resultCode) {
    }
}
