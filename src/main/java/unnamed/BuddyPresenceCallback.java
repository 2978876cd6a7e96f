/*
 * Forwards events from the native pjsua presence layer to static BuddyManager handlers. Each
 * override makes exactly one call and passes its arguments through unchanged. The class holds no
 * state, so any ordering between handlers comes only from the order in which the native layer
 * fires the callbacks.
 */
package unnamed;

import org.pjsip.pjsua.PresenceCallback;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjcommon_buddy;
import org.pjsip.pjsua.pjcommon_presence_buddy_list_change_event_type;
import org.pjsip.pjsua.pjcommon_presence_group_list_change_event_type;
import org.pjsip.pjsua.pjcommon_user_profile;

public class BuddyPresenceCallback extends PresenceCallback {

	@Override
	public void on_profile_received() {
		BuddyManager.loadProfile();
	}

	@Override
	public void on_buddy_list_received(int status) {
		BuddyManager.syncBuddyList(status);
	}

	@Override
	public void on_all_avatars_received(int status) {
		BuddyManager.onProfileDownloaded(status);
	}

	@Override
	public void on_buddy_status_changed(pjcommon_buddy buddy) {
		BuddyManager.onBuddyPresenceChanged(buddy);
	}

	@Override
	public void on_buddy_list_changed(pjcommon_presence_buddy_list_change_event_type eventType, pjcommon_buddy buddy, int status) {
		BuddyManager.onBuddyListChanged(eventType, buddy, status);
	}

	@Override
	public void on_buddy_add_request_received(pj_str_t from, pjcommon_user_profile profile, pj_str_t message) {
		BuddyManager.addFoundContact(from, profile, message);
	}

	/**
	 * An accepted add request is routed to removeFoundContact, and a rejected one (below) to
	 * discardSearchResult; both receive only the URI and status.
	 */
	@Override
	public void on_buddy_add_request_accepted(pj_str_t uri, int status) {
		BuddyManager.removeFoundContact(uri, status);
	}

	@Override
	public void on_buddy_add_request_rejected(pj_str_t uri, int status) {
		BuddyManager.discardSearchResult(uri, status);
	}

	@Override
	public void on_group_list_changed(pjcommon_presence_group_list_change_event_type eventType, pj_str_t groupName, int status) {
		BuddyManager.onGroupListChanged(eventType, groupName, status);
	}

	/**
	 * The search result carries only a status here and goes to resetPendingBuddies; the results
	 * themselves are not passed along.
	 */
	@Override
	public void on_search_result_received(int status) {
		BuddyManager.resetPendingBuddies(status);
	}

	@Override
	public void on_user_profile_updated(int status) {
		BuddyManager.onUserProfileUpdated(status);
	}

	@Override
	public void on_user_avatar_updated(int status) {
		BuddyManager.onAvatarUploaded(status);
	}

	@Override
	public void on_buddy_profile_avatar_updated(pjcommon_buddy buddy) {
		// A buddy's profile or avatar update is handled by removeBuddyFromRoster, receiving the
		// whole buddy object.
		BuddyManager.removeBuddyFromRoster(buddy);
	}

	@Override
	public void on_buddy_profile_avatar_recevied(pj_str_t uri, pjcommon_user_profile profile, pj_str_t avatar) {
		BuddyManager.onBuddyAvatarReceived(uri, profile, avatar);
	}

	@Override
	public void on_blacklist_updated(pj_str_t uri, int action, int result, int status) {
		BuddyManager.onBlockListChanged(uri, action, result, status);
	}
}
