/*
 * Routes contact-list and registration broadcasts to one ContactListActivity by testing the intent
 * action against a fixed chain of action constants, top to bottom, so at most one branch runs and
 * unmatched actions are ignored. Depending on the action it finishes the activity, redraws or
 * refreshes the list, flags the list for a rebuild before refreshing, or shows a numbered picker
 * dialog. The only state it keeps is wasRegisteredFull, which lets the list be reconfigured only
 * when the full-registration status actually changes.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class ContactListBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Activity every branch acts on; set once by the constructor and never replaced.
	 */
	final ContactListActivity activity;
	/**
	 * Last registration state applied to the list; it starts false, so a first interaction-state
	 * broadcast reporting REGISTERED_FULL reconfigures the list, while one reporting any other
	 * phase changes nothing.
	 */
	private boolean wasRegisteredFull;
	
	public ContactListBroadcastReceiver(ContactListActivity activity_) {
		activity = activity_;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// On unregistration the screen closes unless auto retry is enabled, in which case it stays
		// open.
		if (intentAction.equals(RegistrationManager.unregisteredAction)) {
			if (!AppConfig.autoRetryEnabled) {
				activity.finish();
			};
		} else
			if (intentAction.equals(BuddyManager.BUDDY_STATUS_CHANGED_ACTION)) {
				// With no adapter yet, refreshContent builds the content; otherwise notifying the
				// existing adapter redraws the rows in place without a full refresh.
				if (ContactListActivity.getContactAdapter(activity) == null) {
					activity.refreshContent();
				} else {
					ContactListActivity.getContactAdapter(activity).notifyDataSetChanged();
				};
			} else
				if (intentAction.equals(BuddyManager.BUDDY_ADD_FAILED_ACTION)) {
					// Dialogs are shown only while the activity is not finishing, so none is
					// opened on a closing screen.
					if (!activity.isFinishing()) { 
						activity.showPickerDialog(2);
					}
				} else
					if (intentAction.equals(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION)) {
						// The rebuild flag is set before refreshContent so that the refresh which
						// follows sees it.
						ContactListActivity.setNeedsRebuild(activity, true);
						activity.refreshContent();
					} else
						if (intentAction.equals(BuddyManager.USER_STATUS_CHANGE_FAILED_ACTION)) {
							if (!activity.isFinishing()) {
								activity.showPickerDialog(3);
							}
						} else 
							if (intentAction.equals(ImActionNames.buddyAvatarsDownloadedAction)) {
								// Same adapter-or-refresh choice as for buddy status changes.
								if (ContactListActivity.getContactAdapter(activity) == null) {
									activity.refreshContent();
								} else {
									ContactListActivity.getContactAdapter(activity).notifyDataSetChanged();
								};
							}  else
								if (intentAction.equals(ImActionNames.buddyAvatarUpdatedAction)) {
									// Same adapter-or-refresh choice as for buddy status changes.
									if (ContactListActivity.getContactAdapter(activity) == null) {
										activity.refreshContent();
									} else {
										ContactListActivity.getContactAdapter(activity).notifyDataSetChanged();
									};
								} else
									if (intentAction.equals(BuddyManager.BUDDY_DELETED_ACTION)) {
										// A deleted buddy is handled like a downloaded list: flag
										// for rebuild, then refresh.
										ContactListActivity.setNeedsRebuild(activity, true);
										activity.refreshContent();
									} else
										if (intentAction.equals(BuddyManager.GROUP_ADDED_ACTION)) {
											// Group additions, deletions and renames refresh
											// without setting the rebuild flag.
											activity.refreshContent();
										} else
											if (intentAction.equals(BuddyManager.GROUP_DELETED_ACTION)) {
												activity.refreshContent();
											} else
												if (intentAction.equals(BuddyManager.GROUP_AND_BUDDIES_DELETED_ACTION)) {
													activity.refreshContent();
												} else                 
													if (intentAction.equals(BuddyManager.GROUP_RENAMED_ACTION)) {
														activity.refreshContent();
													} else
														if (intentAction.equals(BuddyManager.GROUP_ADD_FAILED_ACTION)) {
															// nothing to do
														} else
															if (intentAction.equals(BuddyManager.GROUP_DELETE_FAILED_ACTION)) {
																// Delete and rename failures for groups each show
																// their own dialog number; a failed group add shows
																// nothing.
																if (!activity.isFinishing()) {
																	activity.showPickerDialog(14);
																}
															} else
																if (intentAction.equals(BuddyManager.GROUP_RENAME_FAILED_ACTION)) {
																	if (!activity.isFinishing()) {
																		activity.showPickerDialog(10);
																	}
																} else
																	if (intentAction.equals(BuddyManager.BUDDY_MOVED_TO_GROUP_ACTION)) {
																		// A buddy moved between groups only needs a refresh.
																		activity.refreshContent();
																	} else 
																		if (intentAction.equals(BuddyManager.BUDDY_ADD_REQUEST_RECEIVED_ACTION)        ||
																				intentAction.equals(BuddyManager.BUDDY_ADD_REQUEST_ACCEPTED_ACTION)        ||
																				intentAction.equals(BuddyManager.BUDDY_ADD_REQUEST_REJECTED_ACTION)        ||        
																				intentAction.equals(BuddyManager.FRIEND_REQUEST_FILE_READ_ACTION)) {
																			// nothing to do
																		} else 
																			if (intentAction.equals(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION)) {
																				ContactListActivity.log("onReceive", "BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION");
																				// Same adapter-or-refresh choice as for buddy status
																				// changes.
																				if (ContactListActivity.getContactAdapter(activity) == null) {
																					activity.refreshContent();
																				} else {
																					ContactListActivity.getContactAdapter(activity).notifyDataSetChanged();	                    
																				};
																			} else
																				if (intentAction.equals(BuddyManager.SUBSCRIBER_LIST_DOWNLOADED_ACTION)) {
																					ContactListActivity.log("onReceive", "SUBSCRIBER_LIST_DOWNLOADED_ACTION");
																					// Flag set first, as for a downloaded buddy list, so
																					// the refresh sees it.
																					ContactListActivity.setNeedsRebuild(activity, true);
																					activity.refreshContent();
																				} else
																					if (intentAction.equals(RegistrationManager.interactionStateChangeAction)) {
																						// Only the REGISTERED_FULL phase counts as
																						// registered; every other phase maps to false.
																						boolean isRegisteredFull = (RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL);
																						// Repeated broadcasts with an unchanged state are
																						// skipped; for example, two REGISTERED_FULL
																						// broadcasts in a row call configureListFor only
																						// once.
																						if (isRegisteredFull != wasRegisteredFull) {
																							ContactListActivity.configureListFor(activity, isRegisteredFull);
																							// Stored only after configureListFor has run with
																							// the new state.
																							wasRegisteredFull = isRegisteredFull;
																						}
																					} else
																						// check for Black List Update Success/Failure
																						if (intentAction.equals(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION))
																						{
																							// Black-list results are acted on only while the
																							// activity is not finishing and is in black-list
																							// mode; otherwise they are ignored.
																							if (!activity.isFinishing())	
																							{
																								if (ContactListActivity.isBlackListMode(activity))
																								{
																									// The progress dialog is fetched statically and may
																									// be null when none is showing, so it is dismissed
																									// only if present.
																									if (ContactListActivity.getProgressDialog() != null) {
																										ContactListActivity.getProgressDialog().dismiss();
																									}
																									// The toast uses the application context and is
																									// shown before finish, so the message stays visible
																									// after the activity closes.
																									Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(StringIds.blackListUpdateFailedMessage), Toast.LENGTH_SHORT);
																									toast.show();
																									activity.finish();
																								}
																							}
																						}
																						else if (intentAction.equals(BuddyManager.BLACK_LIST_UPDATED_ACTION))
																						{
																							// Mirrors the failure branch above, differing only
																							// in the message shown.
																							if (!activity.isFinishing())	
																							{
																								if (ContactListActivity.isBlackListMode(activity))
																								{
																									if (ContactListActivity.getProgressDialog() != null) {
																										ContactListActivity.getProgressDialog().dismiss();
																									}
																									Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(StringIds.blackListUpdatedMessage), Toast.LENGTH_SHORT);
																									toast.show();
																									activity.finish();
																								}
																							}
																						} 
	}
}
