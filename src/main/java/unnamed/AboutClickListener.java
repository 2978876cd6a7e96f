/*
 * Counts taps on the about screen in the activity's counter; once that counter has reached six,
 * each further tap shows the debug info instead of counting.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.AboutActivity;

public class AboutClickListener implements View.OnClickListener
{
    final AboutActivity activity;
    
    public AboutClickListener(final AboutActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        if (AboutActivity.getClickCount(this.activity) < 6) {
            AboutActivity.incrementClickCount(this.activity);
            return;
        }
        AboutActivity.showDebugInfo(this.activity);
    }
}
