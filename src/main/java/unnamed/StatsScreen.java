/*
 * Builds a screen of lines, one per TimingStats category, each with its largest recorded value.
 */
package unnamed;

import java.util.Enumeration;

/**
 * The largest value recorded in each TimingStats category; Back returns.
 */
public final class StatsScreen extends AppScreen {
    public StatsScreen() {
        TimingStats stats = TimingStats.getInstance();
        setTitle("Stats");
        setSoftKeys(null, "Back");
        Enumeration categories = stats.keys();
        while (categories.hasMoreElements()) {
            String category = (String) categories.nextElement();
            append(new TextItem(category + ": " + stats.getMax(category)));
        }
        // A placeholder line stands alone when the stats are empty.
        if (stats.isEmpty()) {
            append(new TextItem("No figures yet."));
        }
    }

    /**
     * Back returns to the screen shown before.
     */
    protected final void goBack() {
        dismiss();
    }
}
