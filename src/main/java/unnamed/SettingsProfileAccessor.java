/*
 * Reads six profile values for the settings screen through one three-step fallback. It uses the
 * ProfileSettings of BuddyManager.myProfile when SettingsActivity.hasMyProfile is true, otherwise
 * the activity's local profile, otherwise an empty string or false. Each getter reads a different
 * field from each source, and phone numbers from either source go through
 * SettingsActivity.formatPhoneNumber.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsProfileAccessor {
	final SettingsActivity activity;
	
	public SettingsProfileAccessor(SettingsActivity activity) {
    	this.activity = activity;
    }
    
    /**
     * Returns getOutboundProxy from the account profile, else getNotes from the local profile,
     * else an empty string.
     */
    public String getFullName() {
        return SettingsActivity.hasMyProfile(activity)
        		? BuddyManager.myProfile.getProfile().getOutboundProxy()
                : (	SettingsActivity.getLocalProfile(activity) != null
                		? SettingsActivity.getLocalProfile(activity).getNotes()
                		: "");
    }

    /**
     * Returns getRegistrarUri from the account profile, else the local profile's getDisplayName,
     * else an empty string.
     */
    public String getNickname() {
        return SettingsActivity.hasMyProfile(activity)
        		? BuddyManager.myProfile.getProfile().getRegistrarUri()
                : (	SettingsActivity.getLocalProfile(activity) != null
                		? SettingsActivity.getLocalProfile(activity).getDisplayName()
                		: "");
    }

    /**
     * Formats getVoicemailUri from the account profile, or getTelUri from the local profile, and
     * returns an empty string, unformatted, when neither source exists.
     */
    public String getPhoneNumber() {
        return SettingsActivity.hasMyProfile(activity)
        		? SettingsActivity.formatPhoneNumber(BuddyManager.myProfile.getProfile().getVoicemailUri())
                : (	
                	SettingsActivity.getLocalProfile(activity) != null
                		? SettingsActivity.formatPhoneNumber(SettingsActivity.getLocalProfile(activity).getTelUri())
                		: "");
    }

    /**
     * Uses isEnabled from the account profile, else isSearchAllowed locally, and with neither
     * profile present the result is false.
     */
    public boolean isVerified() {
        return SettingsActivity.hasMyProfile(activity)
        		? BuddyManager.myProfile.getProfile().isEnabled()
                : (	SettingsActivity.getLocalProfile(activity) != null
                		? SettingsActivity.getLocalProfile(activity).isSearchAllowed()
                		: false);
    }

    /**
     * Uses isTlsEnabled from the account profile, else the local isLastSeenEnabled, else false.
     */
    public boolean isPremium() {
        return SettingsActivity.hasMyProfile(activity)
        		? BuddyManager.myProfile.getProfile().isTlsEnabled()
        		: (	SettingsActivity.getLocalProfile(activity) != null
        				? SettingsActivity.getLocalProfile(activity).isLastSeenEnabled()
        				: false);
    }

    /**
     * Uses isVerifyServer from the account profile, else the local isHiddenMode, else false;
     * SettingsToggleListener writes the same account flag.
     */
    public boolean isEnabled() {
        return SettingsActivity.hasMyProfile(activity)
        		? BuddyManager.myProfile.getProfile().isVerifyServer()
                : (	SettingsActivity.getLocalProfile(activity) != null
                		? SettingsActivity.getLocalProfile(activity).isHiddenMode()
                		: false);
    }
}
