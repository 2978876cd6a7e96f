package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsPickClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	
	public SettingsPickClickListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onClick(View v) {
		// A click offers the photo sources (camera or gallery).
		activity.showImageSourceDialog();
	}
}
