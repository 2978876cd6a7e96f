/*
 * Persists checkbox changes from the settings rows, finding the row by comparing the button with
 * each row's checkbox by reference. Three rows write SettingsManager preferences, and the
 * verify-server and TLS rows edit BuddyManager.myProfile's ProfileSettings only when hasMyProfile
 * is true. Each write happens only when the stored value differs from isChecked, so a callback
 * repeating the current value writes nothing.
 */
package unnamed;

import android.widget.CompoundButton;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsActivity activity;
	
	public SettingsToggleListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (button == SettingsActivity.getThreeGCallsRow(activity).getCheckBox()) {
			if (SettingsManager.getAllowCallsOverThreeG() != isChecked) {
    			SettingsManager.setAllowCallsOverThreeG(isChecked);
    		}
		}
		else if (button == SettingsActivity.getVerifyServerRow(activity).getCheckBox()) {
    		// Without an account profile this row changes nothing, including the TLS box's enabled
    		// state.
    		if (SettingsActivity.hasMyProfile(activity)) {
    			// The modified settings object is passed back through BuddyManager.setMyProfile.
    			ProfileSettings profile = BuddyManager.myProfile.getProfile();
    			if (profile.isVerifyServer() != isChecked) {
    				profile.setVerifyServer(isChecked);
        			BuddyManager.setMyProfile(profile);
        		}
    			// Runs on every toggle of this row, changed or not. TLS on with verify off gives
    			// true; verify on gives false whatever TLS is.
    			StackManager.setAccountTimestampEnabled(profile.isTlsEnabled() && !profile.isVerifyServer());
    			// A checked verify box maps to OFFLINE presence and an unchecked one to ONLINE,
    			// passed through presenceToText and then parsePresenceStatus.
    			BuddyManager.setPresenceStatus(BuddyManager.parsePresenceStatus(profile.isVerifyServer() ? BuddyManager.presenceToText(BuddyStatus.OFFLINE) : BuddyManager.presenceToText(BuddyStatus.ONLINE)));
    			
    			// Once verification is checked the TLS box is disabled, and unchecking it
    			// enables the box again.
    			if (SettingsActivity.getVerifyServerRow(activity).getCheckBox().isChecked()) {
    				SettingsActivity.getTlsRow(activity).getCheckBox().setEnabled(false);
    			} else {
    				SettingsActivity.getTlsRow(activity).getCheckBox().setEnabled(true);
    			}
    		}
		}
		else if (button == SettingsActivity.getContactsJoinedRow(activity).getCheckBox()) {
			if (SettingsManager.getContactsJoined() != isChecked) {
    			SettingsManager.setContactsJoined(isChecked);
    		}
		}
		else if (button == SettingsActivity.getSaveToGalleryRow(activity).getCheckBox()) {
			if (SettingsManager.getSaveToGallery() != isChecked) {
    			SettingsManager.setSaveToGallery(isChecked);
    		}
		}
		else if (button == SettingsActivity.getTlsRow(activity).getCheckBox()) {
    		if (SettingsActivity.hasMyProfile(activity)) {
    			ProfileSettings profile = BuddyManager.myProfile.getProfile();
    			// Only the profile flag changes here; the timestamp setting derived from TLS is
    			// recomputed when the verify-server row toggles.
    			if (profile.isTlsEnabled() != isChecked) {
    				profile.setTlsEnabled(isChecked);
        			BuddyManager.setMyProfile(profile);
        		}
    		}
		}
	}
}
