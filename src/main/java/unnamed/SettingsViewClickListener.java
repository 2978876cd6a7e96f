/*
 * Dispatches clicks on the settings screen to the SettingsActivity opener for each row. The avatar
 * view opens avatar options instead of a screen.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsViewClickListener implements View.OnClickListener {
	final SettingsActivity activity;
	
	public SettingsViewClickListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	/**
	 * Shared by several rows, each matched by identity. Views matching no row are ignored.
	 * Sign-out asks for confirmation first.
	 */
	public void onClick(View view) {
		// Row getters are called at click time and compared with ==, so the clicked view must be
		// the very object a getter returns. If two getters returned the same view, the earlier
		// branch would win.
		if (view == SettingsActivity.getLanguageRow(activity)) {
			SettingsActivity.openLanguage(activity);
		}
	    else if (view == SettingsActivity.getBlackListRow(activity)) {
	    	SettingsActivity.openBlackList(activity);
	    }
	    else if (view == SettingsActivity.getAvatarView(activity)) {
	    	// Same action as SettingsLoadClickListener, so the avatar and that button open
	    	// identical options.
	    	activity.showAvatarOptions();
	    }
	    else if (view == SettingsActivity.getStatisticsRow(activity)) {
	    	SettingsActivity.openUsageStatistics(activity);
	    }
	    else if (view == SettingsActivity.getCallForwardingRow(activity)) {
	    	SettingsActivity.openCallForwarding(activity);
	    }
	    else if (view == SettingsActivity.getAboutRow(activity)) {
	    	SettingsActivity.openAbout(activity);
	    }
	    else if (view == SettingsActivity.getShareRow(activity)) {
	    	SettingsActivity.openShare(activity);
	    }
	    else if (view == SettingsActivity.getChangePasswordRow(activity)) {
	    	SettingsActivity.openChangePassword(activity);
	    }
	    else if (view == SettingsActivity.getSignOutRow(activity)) {
	    	SettingsActivity.confirmSignOut(activity);
	    }
	}
}
