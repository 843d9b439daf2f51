/*
 * Shows the body of one help topic chosen by its index into topics, the same array HelpForm lists,
 * so indexes must stay aligned with topicTexts. Indexes 0, 6 and 7 open separate screens instead
 * of text. Index 2 adds a button that toggles video encoding, and indexes 3 and 4 offer a Tips
 * soft key that onMenuKey handles using the index HelpForm recorded. Back and alert returns lead
 * to the HelpForm.
 */
package unnamed;

public final class HelpTopicForm extends AppScreen implements ScreenListener, AlertListener {
    private HelpForm helpForm;
    private final AppContext app;
    private final Button changeEncodingButton;
    /**
     * Parallel to topicTexts with eight entries each; the texts at 0, 6 and 7 are never displayed
     * because showTopic opens other screens for those indexes.
     */
    public final String[] topics;
    private final String[] topicTexts;

    public HelpTopicForm(HelpForm parent) {
        app = AppContext.getInstance();
        changeEncodingButton = new Button("Change Encoding");
        topics = new String[]{"No Audio", "Finding Videos", "No Video", "Networking", "Prompts/Alerts", "Navigation & Controls", "Contact us", "About"};
        topicTexts = new String[]{"Please check that the phone is not in \"SILENT MODE\".\nProfile settings should have \"Application Audio\" or \"Warning Tones\" set to \"ON\".\nMedia Player on phone should have volume at maximum.", "Videos are organized under various channel categories/genres. Select a channel of interest to see lists of videos within that category.\nContent under each channel is refreshed often to provide access to the latest and best videos!\nStay tuned!", "In case of no video (Error or only audio) post buffering to 100%, press \"Change Encoding\" button below & try again.\n", "Please verify that the \"Internet Settings\" or \"Access Point Settings\" on your phone are set correctly to access the network.\nSelect 'Tips' to read detailed instructions.\n", "Please change the \"read user data\" and \"edit user data\" data access settings for Zestra to \"always allow\".\nSelect 'Tips' to read detailed instructions.\n", "Use Left/Right /Top/Bottom arrow keys for navigation.Pressing Middle Key [Select/OK] will always open the selected item.Pressing \"Back\" command lets you back to previous screen.\nPress any key on Player to see the available commands, use Left/Right to navigate on various player buttons.Use Middle Key for action.", "Feedback", "About Vidora"};
        helpForm = parent;
        setCommandListener(this);
    }

    /**
     * Valid indexes are 0 to 7; a larger index fails at the array access below.
     */
    public final void showTopic(int index) {
        // Runs before the branching, so this form's content is emptied even when another screen
        // opens instead.
        clear();
        setSoftKeys(null, "Back");
        if (index == 6) {
            new FeedbackForm(helpForm, false).show();
            return;
        }
        if (index == 7) {
            new AboutScreen(helpForm, app.getSecurity()).show();
            return;
        }
        if (index == 0) {
            new NoAudioScreen(helpForm).show();
            return;
        }
        setTitle(topics[index]);
        append(new TextItem(topicTexts[index]));
        if (index == 2) {
            append(changeEncodingButton);
            setFocus(changeEncodingButton);
        } else if (index == 3 || index == 4) {
            setSoftKeys("Tips", "Back");
        }
        show();
    }

    protected final void goBack() {
        helpForm.show();
    }

    protected final void onMenuKey() {
        // Uses HelpForm's selection because this form only shows the topic HelpForm last selected;
        // case 3 opens a fixed tips page and case 4 opens the stream controller's index URL.
        switch (helpForm.getSelectedIndex()) {
            case 3: {
                app.openUrl("http://vidora.example/wap/tips.xhtml");
            }
                return;
            case 4: {
                app.openUrl(app.getStreamController().getIndexUrl());
                break;
            }
        }
    }

    public final void onShow(int resultCode) {
        helpForm.show();
    }

    public final void onDismiss(int resultCode) {
    }

    public final void handleCommand(ScreenItem cmd) {
        if (cmd == changeEncodingButton) {
            app.getDeviceInfo();
            DeviceInfo.toggleEncoding();
            // Result code -1; onShow returns to the HelpForm for any code.
            new AlertForm("Success!", "Video Encoding Changed!\nTry To Play Video Again.", null, "Back", this, -1).show();
        }
    }
}
