/*
 * Shows one contact's profile, taken from BuddyManager.buddies under the "contactId" intent extra,
 * with actions to call, open an IM session, rename, delete and pick a per-contact ringtone.
 * onCreate builds the views and then loads the buddy. Each onResume registers one broadcast
 * receiver for buddy, call and registration events, rebuilds the call log and refreshes every
 * field. It then closes the screen if the client is offline or unregistered, and otherwise shows
 * the result of any held call. Dialogs are made lazily through showDialog ids, each in a themed or
 * AlertDialog form chosen by AppConfig.useCustomDialog.
 */
package tj.tcell.client.android.phone.common.ui.contacts.buddies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

import unnamed.AccountManager;
import unnamed.SipCall;
import unnamed.CallState;
import unnamed.CallManager;
import unnamed.RingtoneStore;
import unnamed.CallHistoryManager;
import unnamed.CallRecord;
import unnamed.AppConfig;
import unnamed.NetworkStateManager;
import unnamed.ContactListManager;
import unnamed.ImActionNames;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.BuddyStatus;
import unnamed.ProfileSettings;
import unnamed.CallErrorMessages;
import unnamed.CallErrorInfo;
import unnamed.ImHistoryStore;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.Utils;
import unnamed.DialogFactory;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.BuddyUpdateReceiver;
import unnamed.NicknameSaveListener;
import unnamed.NicknameCancelListener;
import unnamed.NicknameSaveDialogListener;
import unnamed.NicknameCancelDialogListener;
import unnamed.DismissDialogListener;
import unnamed.StatusOkListener;
import unnamed.CallOkListener;
import unnamed.CallRedialListener;
import unnamed.CallOkDialogListener;
import unnamed.CallRedialDialogListener;
import unnamed.ConfirmDeleteListener;
import unnamed.OkListener;
import unnamed.OkDialogListener;
import unnamed.CancelDeleteListener;
import unnamed.DeleteNegativeListener;
import unnamed.DeletePositiveListener;
import unnamed.CancelRingtoneListener;
import unnamed.RingtoneItemListener;
import unnamed.CancelRingtoneDialogListener;
import unnamed.RingtoneItemDialogListener;
import unnamed.ThemedDialog;

public class ViewBuddyActivity extends Activity implements View.OnClickListener {
	
	private static final String logTag = AppConfig.appName;
	
	/**
	 * Public handle to this activity, set in onCreate; notifyUpdateFailed uses it as the Toast
	 * context.
	 */
	public Context context;
	
	private ImageView avatarView;
	private TextView nameView;
	private TextView nicknameView;
	private View callView;
	private View chatView;
	private View imView;
	private View deleteView;
	/**
	 * Key into BuddyManager.buddies read from the intent. It also keys ringtone storage and the IM
	 * history key, and it is null until loadBuddy finds the extra.
	 */
	private String contactId;
	/**
	 * Stays null when the extra is missing or the map has no entry, so most update methods test it
	 * first. onPrepareOptionsMenu re-reads it from the map each time the menu opens.
	 */
	private Buddy buddy;
	private View nicknameContainer;
	/**
	 * Despite its name, this row shows the presence status text written by updateStatus, not the
	 * nickname.
	 */
	private TextView nicknameValue;
	private View signatureContainer;
	/**
	 * Receives gender and age from updateSignature, inside a container that initViews hides.
	 */
	private TextView signatureValue;
	private TextView userIdView;
	private View locationContainer;
	private TextView locationValue;
	private View moodContainer;
	private TextView moodValue;
	private LinearLayout callLogList;
	private View callLogContainer;
	/**
	 * One receiver instance is registered for every action in registerReceivers and unregistered
	 * once in onPause, so the same object must be kept for both calls.
	 */
	private BroadcastReceiver callStateReceiver = new BuddyUpdateReceiver(this);
	
	/**
	 * Static accessor so code outside the class that holds the activity can read its private buddy
	 * field.
	 */
	public static Buddy getBuddy(ViewBuddyActivity context) {
		return context.buddy;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		context = this;
		// initViews must run before loadBuddy, because loadBuddy sets visibility on the view
		// fields and calls refreshViews, which dereferences them.
		initViews();
		loadBuddy();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The receiver is registered only when a buddy was found. onPause unregisters
		// unconditionally and relies on its catch when nothing was registered.
		if (buddy != null) {
			registerReceivers();
		}
		
		// Rebuilt on every resume, so returning from a call or a rename shows the current records
		// and profile.
		populateCallLog();
		refreshViews();
		// When the client is not connected or registration is not REGISTERED, the screen closes.
		// The return keeps showPendingCallResult from opening a dialog on a finishing activity.
		if(!NetworkStateManager.isClientConnected()|| !RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)){
			ViewBuddyActivity.this.finish();
			return;
		}
		
		showPendingCallResult();
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	
		super.onPrepareOptionsMenu(menu);
		
		logMessage("onPrepareOptionsMenu", "entered");
		
		// Re-reading the map here means a buddy removed since loading becomes null for the rest of
		// the screen.
		buddy = (Buddy) BuddyManager.buddies.get(contactId);		
		
		// the delete item is hidden either way
		if (hasImChannel()) {
			// getItem takes a position, not an id. Items were added with order values equal to
			// their ids 0 to 4, so position n is the item with id n.
			menu.getItem(3).setVisible(false);
		} else {
			menu.getItem(3).setVisible(false);
		}
		
		// With ringtones enabled, the radio check follows the stored type: "RINGTONE_TYPE_APPL"
		// checks the app entry (id 5) and "RINGTONE_TYPE_PHONE" the phone entry (id 6). Any other
		// value leaves both unchecked. getRingtoneType must not return null, since equals is
		// called on its result.
		if (AppConfig.ringtonesEnabled) {
			MenuItem item = menu.getItem(4);
			item.setVisible(true);
			SubMenu subMenu = item.getSubMenu();
			String rn = RingtoneStore.getRingtoneType(contactId);
			
			if (rn.equals("RINGTONE_TYPE_APPL")) {
				subMenu.getItem(0).setChecked(true);
			}
			
			else if (rn.equals("RINGTONE_TYPE_PHONE")) {
				subMenu.getItem(1).setChecked(true);
			}
		} else {
			menu.getItem(4).setVisible(false);
		}
		
		// the account switch item is hidden either way
		int nAccounts = AccountManager.accounts.size();
		if (nAccounts >= 2) {
			menu.getItem(1).setVisible(false);
		} else {
			menu.getItem(1).setVisible(false);
		}
		
		// group setting
		menu.getItem(2).setVisible(false);
		
		// Returning true lets the menu be displayed.
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		logMessage("onCreateOptionsMenu", "entered");
		
		// Ids and order values both run 0 to 4, which onPrepareOptionsMenu depends on when it
		// addresses items by position.
		menu.add(
			Menu.NONE,
			0,
			0, 
			StringIds.edit_menu)
			.setIcon(DrawableIds.edit_contact_icon);
		
		menu.add(
			Menu.NONE,
			1,
			1,
			StringIds.change_account_menu)
			.setIcon(DrawableIds.switch_account_icon);
		
		menu.add(
			Menu.NONE,
			2,
			2, 
			StringIds.group_menu)
			.setIcon(DrawableIds.create_group_icon);
		
		menu.add(
			Menu.NONE,
			3,
			3,
			StringIds.delete_contact_menu)
			.setIcon(DrawableIds.delete_contact_icon);
		
		// The app entry's label is the ringtone string resource formatted with the application
		// name.
		String ringtoneTitle = String.format(getString(StringIds.ringtone), AppConfig.appName);
		SubMenu ringtoneSubmenu = menu
			.addSubMenu(1, 
				4, 4, 
				StringIds.ringtone_menu)
			.setIcon(
				DrawableIds.ringtone_icon);
		
		ringtoneSubmenu.add(1, 
			5, 
			0, 
			ringtoneTitle);
		
		ringtoneSubmenu.add(1, 
			6, 
			1, 
			StringIds.ringtone_phone);
		
		// Marking group 1 checkable and exclusive makes the two submenu entries act as radio
		// buttons, so checking one unchecks the other.
		ringtoneSubmenu.setGroupCheckable(
			1, 
			true, 
			true);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		switch (item.getItemId()) {
			// Menu ids and dialog ids are separate numberings. Item 0 shows dialog 6, item 1 shows
			// dialog 0, and item 2 shows dialog 6. showDialog is skipped once the activity is
			// finishing.
			case 0:
				// showDialog is skipped while finishing, because a dialog shown then would outlive
				// its window.
				if (!isFinishing()) {
					showDialog(6);
				}
				return true;
			case 1:
				if (!isFinishing()) {
					showDialog(0);
				}
				return true;
			case 2:
				if (!isFinishing()) {
					showDialog(6);
				}
				return true;
			case 3:
				/*
				 * Nothing is done for this item
				 */
				return true;
			case 5:
				/*
				 * Application ringtone
				 */
				item.setChecked(true);
				// The app ringtone is stored and applied at once, with no picker involved.
				RingtoneStore.setRingtoneType(contactId, "RINGTONE_TYPE_APPL");
				applyRingtone();
				return true;
			case 6:
				/*
				 * Phone ringtone
				 */
				item.setChecked(true);
				// The item is checked before the picker returns, but the stored type changes only
				// when onActivityResult gets a URI. If the user cancels, the store keeps its old
				// type, and the next onPrepareOptionsMenu resets the check from it.
				pickRingtone();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentR) {
		
		super.onActivityResult(requestCode, resultCode, intentR);
		
		logMessage("onActivityResult", "req code: " + requestCode + ", result code: " + resultCode);
		
		switch (requestCode) {
			// Request code 700 is the one pickRingtone passes to startActivityForResult.
			case 700:
				if (resultCode == RESULT_OK) {
					Uri uri = intentR.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					// The URI is stored before the type, and applyRingtone runs only after both
					// are saved. A cancelled picker or a null URI leaves both values unchanged.
					if (uri != null) {
						RingtoneStore.setRingtoneUri(contactId, uri);
						RingtoneStore.setRingtoneType(contactId, "RINGTONE_TYPE_PHONE");
						applyRingtone();
					}
				}
				break;
		}
	}
	
	/**
	 * Activity calls this once per id and reuses the returned dialog on later showDialog calls
	 * unless it is removed. Texts read here, such as the edit name, full status and call error,
	 * therefore reflect state at first display. An id with no case returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog.Builder builder;
		Dialog dialog = null;
		String message;
		
		switch (id) {
			case 13: {
				message = getString(StringIds.im_service_restriction_msg);
				// Each message dialog below follows the same pattern: the themed dialog when
				// AppConfig.useCustomDialog is set, otherwise a DialogFactory message dialog.
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message);
				} else {
					dialog = DialogFactory.createMessageDialog(this, message);
				}
				
				break;
			}
			case 14: {
				message = getString(StringIds.im_roaming_restriction_msg);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message);
				} else {
					dialog = DialogFactory.createMessageDialog(this, message);
				}
				
				break;
			}
			case 15: {
				message = getString(StringIds.im_restriction_on_group_chat_msg);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message);
				} else {
					dialog = DialogFactory.createMessageDialog(this, message);
				}
				
				break;
			}
			case 16: {
				message = getString(StringIds.im_permission_error_msg);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message);
				} else {
					dialog = DialogFactory.createMessageDialog(this, message);
				}
				
				break;
			}
			case 6 : {
				String title = getString(StringIds.edit_contact);
				/*
				 * Create edit field
				 */
				EditText editField = new EditText(this);
				
				// get the name
				String name = ContactListManager.getDisplayName(buddy);
			
				editField.setText(name);
			
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, title, "");
					((ThemedDialog) dialog).addEditText(editField);
					((ThemedDialog)dialog).addButton(getString(StringIds.positive_button_label)).setOnClickListener( new NicknameSaveListener(this, editField, name));
					((ThemedDialog)dialog).addButton(getString(StringIds.negative_button_label)).setOnClickListener( new NicknameCancelListener(this));
				} else {
					builder = new AlertDialog.Builder(this);
					// Not cancelable, so the dialog closes only through one of its two buttons.
					builder.setTitle(title).setCancelable(false).setView(editField)
						.setPositiveButton(StringIds.positive_button_label,new NicknameSaveDialogListener( this, editField, name))
						.setNegativeButton(StringIds.negative_button_label, new NicknameCancelDialogListener(this));
				
					dialog = builder.create();
				}
			
				break;
			}
			case 3 : {
				String message1 = getString(StringIds.delete_contact_msg);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, AppConfig.appName, message1);
					((ThemedDialog)dialog).addButton(getString(StringIds.positive_button_label)).setOnClickListener(new ConfirmDeleteListener(this, dialog));
					((ThemedDialog)dialog).addButton(getString(StringIds.negative_button_label)).setOnClickListener(new CancelDeleteListener(this, dialog));
				} else {
					builder = new AlertDialog.Builder(this);
					builder.setTitle(AppConfig.appName).setIcon(AppConfig.defaultAvatar).setMessage(message1).setCancelable(false)
						.setNegativeButton(StringIds.negative_button_label, new DeleteNegativeListener(this))
						.setPositiveButton(StringIds.positive_button_label, new DeletePositiveListener(this));
					dialog = builder.create();
				}
			
				break;
			}
			case 1 : {
				String message1 = getString(StringIds.buddy_having_multiple_accounts_msg);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message1);
				} else {
					dialog = DialogFactory.createMessageDialog(this, message1);
				}
				break;
			}
			case 4: {
				message = getString(StringIds.operation_in_progress_msg);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message);
				} else {
					dialog = DialogFactory.createMessageDialog(this, message);
				}
				break;
			}
			case 0: {
				message = getString(StringIds.choose_ringtone);
				// Every path must be a CharSequence, or toArray throws ArrayStoreException. The
				// listeners get the full list so a clicked position maps back to its entry.
				ArrayList<?> audioFullPaths = RingtoneStore.getRingtonePaths(this);
				CharSequence[] items = audioFullPaths.toArray(new CharSequence[audioFullPaths.size()]);
			
				if (AppConfig.useCustomDialog) {
					dialog = new ThemedDialog(this, message, "");
					((ThemedDialog)dialog).addButton(getString(StringIds.negative_button_label)).setOnClickListener(new CancelRingtoneListener(this));
					((ThemedDialog)dialog).addList(items).setOnItemClickListener(new RingtoneItemListener(this, audioFullPaths));
						
				} else {
					builder = new AlertDialog.Builder(this);
					builder.setTitle(message)
						.setCancelable(false)
						.setNegativeButton(StringIds.negative_button_label, new CancelRingtoneDialogListener(this))
						.setItems(items, new RingtoneItemDialogListener(this, audioFullPaths));
					dialog = builder.create();
				}
				break;
			}
			case 5: {
				String message1 = getString(StringIds.group_setting_disabled_msg);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message1);
				} else {
					dialog = DialogFactory.createMessageDialog(this, message1);
				}
			
				break;
			}
			case 10: {
				// Reached through showFullStatus, so buddy and its info must be non-null. It shows
				// the untruncated nickname that updateNickname may have cut short.
				ProfileSettings buddyInfo = buddy.getInfo();
				String status = buddyInfo.getNickname();		
				message = getString(StringIds.buddy_full_status);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message, status);
					((ThemedDialog)dialog).addButton(getString(StringIds.positive_button_label)).
						setOnClickListener( new DismissDialogListener(this, dialog));
				} else {
					TextView statusView = new TextView(this);
					// The AlertDialog variant applies the status input filters from BuddyManager
					// to the shown text.
					statusView.setFilters(BuddyManager.getStatusFilters());
					statusView.setText(status);
				
					builder = new AlertDialog.Builder(this);					
					builder.setView(statusView)
						.setTitle(message)
						.setPositiveButton(StringIds.positive_button_label, new StatusOkListener(this));
					dialog = builder.create();
				}
				break;
			}
			case 11: {
				// Built on the context CallErrorMessages supplies, not on this activity.
				// getCurrentCallInfo must be non-null, and its detail becomes the number the
				// redial buttons dial.
				Context context = CallErrorMessages.getCallContext();
				CallErrorInfo errorDetail = CallErrorMessages.getCurrentCallInfo();
				String errorDetailStr = errorDetail.toString();
				String calleeNumber = errorDetail.getDetail();
				if (AppConfig.useCustomDialog) {
					
					dialog = new ThemedDialog(context, AppConfig.appName, errorDetailStr);
					((ThemedDialog)dialog).addButton(getString(StringIds.positive_button_label)).setOnClickListener(new CallOkListener(this));
					((ThemedDialog)dialog).addButton(getString(StringIds.redial_button_label)).setOnClickListener(
						new CallRedialListener(this, calleeNumber));
						
				} else {
					builder = new AlertDialog.Builder(context);
					builder.setMessage(errorDetailStr)
						.setTitle(AppConfig.appName)
						.setIcon(AppConfig.defaultAvatar)
						.setCancelable(false)
						.setPositiveButton(StringIds.positive_button_label, new CallOkDialogListener(this))
						.setNeutralButton(StringIds.redial_button_label, new CallRedialDialogListener(this, calleeNumber));
					dialog = builder.create();
				}
				break;
			}
			case 12: {
				Context context = CallErrorMessages.getCallContext();
				// Unlike dialog 11, this offers only an acknowledgment button and no redial.
				String errorDetail = CallErrorMessages.getCurrentCallErrorMessage();
				if (AppConfig.useCustomDialog) {
					
					dialog = new ThemedDialog(context, AppConfig.appName, errorDetail);
					((ThemedDialog)dialog).addButton(getString(StringIds.positive_button_label)).setOnClickListener(new OkListener(this));
						
				} else {
					builder = new AlertDialog.Builder(context);
					builder.setMessage(errorDetail)
						.setTitle(AppConfig.appName)
						.setIcon(AppConfig.defaultAvatar)
						.setCancelable(false)
						.setNeutralButton(StringIds.positive_button_label, new OkDialogListener(this));
					dialog = builder.create();
				}
				break;
			}
			case 7: {
				message = getString(StringIds.make_call_channel_not_available_msg);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message);
				} else {
					dialog = DialogFactory.createMessageDialog(this, message);
				}
				break;
			}
			case 8: {
				message = getString(StringIds.caller_id_forbidden_msg);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message);
				} else {
					dialog = DialogFactory.createMessageDialog(this, message);
				}
				break;
			}
			case 9: {
				message = getString(StringIds.caller_invalid_dest_msg);
				if (AppConfig.useCustomDialog) {
					/*
					 * Uese my own dialog
					 */
					dialog = new ThemedDialog(this, message);
				} else {
					dialog = DialogFactory.createMessageDialog(this, message);
				}
				break;
			}
		}

		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled;
		
		switch (keyCode) {
			
			case KeyEvent.KEYCODE_BACK:
				// Back finishes the screen directly, and returning true keeps the default key
				// handling from also running.
				finish();
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}	
	
	@Override
	public void onClick(View view) {
		
		// The call and chat checks are independent ifs. The IM, nickname and delete checks form
		// one else-if chain, which a call-button click also passes through without matching.
		if (view.getId() == ViewIds.audio_call_action && buddy != null) {
			/*
			 * Audio call
			 */
			CallManager.placeCall(buddy.getAddress(), this);
		}
		
		if (view.getId() == chatView.getId()) {
			/*
			 * Chat session is not handled here
			 */
		}
		
		if (view.getId() == ViewIds.im_action) {
			
			/*
			 * Open a IM session with this buddy
			 */
			Intent intent = new Intent(this, IMActivity.class);
			// Any "+" is removed from the contact id before it goes to the IM screen, and
			// CLEAR_TOP reuses an IMActivity already in the task.
			intent.putExtra("contactId", contactId.replace("+", ""));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
		} else if (view.getId() == ViewIds.nickname) {
			/*
			 * Show full status
			 */
			showFullStatus();
		} else if (view.getId() == deleteView.getId()) {
			/*
			 * Delete buddy
			 */
				if (!isFinishing()) {
					// Deletion is not done here; it waits for the confirmation dialog's positive
					// button.
					showDialog(3);
				}
		}
	}

	@Override
	protected void onPause() {
	
		super.onPause();
		
		try {
			// Throws when onResume skipped registration because no buddy was loaded. The catch
			// absorbs that case.
			unregisterReceiver(callStateReceiver);
		} catch (Exception anyException) {
			anyException.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Hands the activity to MyApplication's idle-timeout scheduling each time it stops.
		MyApplication.scheduleIdleTimeout(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// On teardown, MyApplication brings any in-call screen to the front.
		MyApplication.bringInCallToFront(this);
	}
	
	private void initViews() {
		
		/*
		 * Hide title bar
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, which Android enforces by
		// throwing otherwise.
		setContentView(LayoutIds.contact_detailed_view);
		
		// call log
		TextView callLogView = (TextView) findViewById(ViewIds.call_log_label);
		callLogView.setText(StringIds.call_log);
		
		// avatar
		avatarView = (ImageView) findViewById(ViewIds.avatar);
		
		// names
		nameView = (TextView) findViewById(ViewIds.name);
		nicknameView = (TextView) findViewById(ViewIds.nickname);
		nicknameView.setFilters(BuddyManager.getNicknameFilters());
		nicknameView.setOnClickListener(this);
		
		// action callers
		callView = findViewById(ViewIds.audio_call_action);
		callView.setOnClickListener(this);
		
		chatView = findViewById(ViewIds.call_chat_action);
		chatView.setOnClickListener(this);
		
		imView = findViewById(ViewIds.im_action);
		imView.setOnClickListener(this);
		
		deleteView = findViewById(ViewIds.delete_action);
		deleteView.setOnClickListener(this);
		
		nicknameContainer = findViewById(ViewIds.nickname_container);
		// Several rows reuse the id field_value, so each value view is looked up inside its own
		// container rather than on the whole window.
		nicknameValue = (TextView) nicknameContainer.findViewById(ViewIds.field_value);
		
		signatureContainer = findViewById(ViewIds.signature_container);
		signatureValue = (TextView) signatureContainer.findViewById(ViewIds.field_value);
		// The signature row is hidden from the start; updateSignature still fills it.
		signatureContainer.setVisibility(View.GONE);
		
		userIdView = (TextView) findViewById(ViewIds.user_id);
		
		locationContainer = findViewById(ViewIds.location_container);
		locationValue = (TextView) locationContainer.findViewById(ViewIds.field_value);
		
		moodContainer = findViewById(ViewIds.mood_container);
		moodValue = (TextView) moodContainer.findViewById(ViewIds.field_value);
		
		// call log list
		callLogList = (LinearLayout) findViewById(ViewIds.call_log_list);
		callLogContainer = findViewById(ViewIds.call_log_container);
	}
	
	/**
	 * Static hook that reruns loadBuddy, for code outside the class that holds the activity.
	 */
	public static void reloadBuddy(ViewBuddyActivity context) {
		context.loadBuddy();
	}
	
	/**
	 * Each failed step (no extras, no contactId, no map, no entry) leaves buddy as it was and the
	 * views at their layout defaults. refreshViews and applyRingtone run only when a buddy is
	 * found.
	 */
	private void loadBuddy() {
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		if (bundle != null) {
			
			contactId = intent.getStringExtra("contactId");
			if (contactId != null) {
				
				if (BuddyManager.buddies != null) {
					
					buddy = (Buddy) BuddyManager.buddies.get(contactId);
					
					if (buddy != null) {
						
						ProfileSettings buddyInfo = buddy.getInfo();
						if (buddyInfo != null) {
							
							// An empty user id hides the nickname, status row, location, call-log
							// list and IM action. A non-empty one shows them, except the location
							// row, which stays hidden in both branches.
							if (TextUtils.isEmpty(buddyInfo.getUserId())) {
								
								/*
								 * No user id yet: hide the parts that depend on it
								 */
								
								nicknameView.setVisibility(View.GONE);
								nicknameContainer.setVisibility(View.GONE);
								locationContainer.setVisibility(View.GONE);
								callLogList.setVisibility(View.GONE);
								
								imView.setVisibility(View.GONE);
							}
							else {
								
								nicknameView.setVisibility(View.VISIBLE);
								nicknameContainer.setVisibility(View.VISIBLE);
								locationContainer.setVisibility(View.GONE);
								callLogList.setVisibility(View.VISIBLE);
								
								imView.setVisibility(View.VISIBLE);
							}
						}
						
						refreshViews();
						
						if (AppConfig.ringtonesEnabled) {
							applyRingtone();
						}
					}
				}
			}
		}
	}

	/**
	 * Without a buddy, or when the history returns null, existing rows are left untouched.
	 * Otherwise the entries view is cleared and rebuilt, and the container is shown only when at
	 * least one record exists.
	 */
	@SuppressWarnings("deprecation")
	private void populateCallLog() {
	
		ArrayList<CallRecord> callLogRecords = null;
		
		if (buddy != null) {
			callLogRecords = CallHistoryManager.getRecords(buddy.getAddress());
		}
		
		if (callLogRecords != null) {
			
			// This local shadows the callLogContainer field. The local holds the rows, while
			// this.callLogContainer is the outer section whose visibility is toggled.
			View callLogContainer = findViewById(ViewIds.call_log_entries);
			((ViewGroup)callLogContainer).removeAllViews();
			
			if (callLogRecords.size() == 0) {
	
				/*
				 * Hide call log list view since there is
				 * no call log record to present
				 */
				this.callLogContainer.setVisibility(View.GONE);
				
			} else {
				
				/*
				 * Show call log list view since there is
				 * at least one call log record to present
				 */
				this.callLogContainer.setVisibility(View.VISIBLE);
				
				// Iterating from the last record and inserting each row at index 0 keeps list
				// order on screen. For records A, B, C: C is added, then B goes before it, then A,
				// giving A, B, C.
				for(int index = callLogRecords.size() - 1; index >= 0; index --) {
					
					CallRecord callLogRecord = callLogRecords.get(index);
					
					int callType = callLogRecord.getCallType();
					int callDirection = callLogRecord.getDirection();
					long duration = callLogRecord.getDuration();
					
					LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflated without a parent, so the LayoutParams passed to addView below set
					// the row's size.
					View callLogView = layoutInflater.inflate(LayoutIds.call_log_row, null);
					
					/*
					 * Date
					 */
					TextView dateView = (TextView) callLogView.findViewById(ViewIds.call_date);
					dateView.setText(Utils.formatDate(callLogRecord.getDate()));
					
					/*
					 * Duration, type, direction
					 */
					TextView labelView = (TextView) callLogView.findViewById(ViewIds.call_state_label);
					TextView durationView = (TextView) callLogView.findViewById(ViewIds.call_duration);
					TextView timeView = (TextView) callLogView.findViewById(ViewIds.call_time);
					ImageView callStateIconView = (ImageView) callLogView.findViewById(ViewIds.call_state_icon);
					
					// Rows without duration show the label, which the switch may fill; rows with
					// duration show the duration view, which the switch replaces with formatted
					// time.
					if(duration == 0)
					{
						
						labelView.setVisibility(View.VISIBLE);
						labelView.setText("");
						
						timeView.setVisibility(View.GONE);
						durationView.setVisibility(View.GONE);
						
					}else{
						labelView.setVisibility(View.GONE);
						
						timeView.setVisibility(View.GONE);
						durationView.setVisibility(View.VISIBLE);
						durationView.setText("00:00");
					}
					
					// call type: 1 audio, 2 video, 3 missed; direction 2 is incoming
					switch (callType) {
					
						// An audio record with zero duration keeps the default icon and an empty
						// label.
						case 1: {
							if (callDirection == 2) {
								
								/*
								 * Incoming audio call
								 */
								if (duration != 0) {
									callStateIconView.setImageResource(DrawableIds.call_state_audio_call_duration);
									durationView.setText(Utils.formatDuration(duration));
								}
							}
							
							else {
								
								/*
								 * Outgoing audio call
								 */
								if (duration != 0) {
									callStateIconView.setImageResource(DrawableIds.call_state_audio_call_duration);
									durationView.setText(Utils.formatDuration(duration));
								}
							}
							
							break;
						}
						case 2: {
							if (callDirection == 2) {
								/*
								 * Incoming video call
								 */
								
								if (duration == 0) {
									/*
									 * Missed video call
									 */
									callStateIconView.setImageResource(DrawableIds.call_state_missed_video);
									labelView.setText(StringIds.missed_video_incoming);								
								} else {
									callStateIconView.setImageResource(DrawableIds.call_state_video_call_duration);
								
									durationView.setText(Utils.formatDuration(duration));
								}
							} else {
								
								/*
								 * Outgoing video call
								 */
								if (duration == 0) {								
									callStateIconView.setImageResource(DrawableIds.call_state_missed_video);
									labelView.setText(StringIds.missed_video_outgoing);
								} else {
									callStateIconView.setImageResource(DrawableIds.call_state_video_call_duration);
									durationView.setText(Utils.formatDuration(duration));
								}
							}
							
							break;
						}
						// Missed records always get the missed icon, with the label chosen only by
						// direction.
						case 3: {
							callStateIconView.setImageResource(DrawableIds.call_state_missed);
							if (callDirection == 2) {
								labelView.setText(StringIds.cl_missed_incoming);
							} else {
								labelView.setText(StringIds.cl_missed_outgoing);
							}
							break;
						}
					}
					
					((ViewGroup)callLogContainer).addView(callLogView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				}
			}
		}
	}

	/**
	 * Static hook for outside code to rerun every field update.
	 */
	public static void refreshViewsOf(ViewBuddyActivity context) {
		context.refreshViews();
	}
	
	/**
	 * Each update reads the current buddy. Calling this after buddy changes redraws avatar, name,
	 * nickname, status, signature, user id, location and mood.
	 */
	private void refreshViews() {
		updateAvatar();
		updateName();
		updateNickname();
		updateStatus();
		updateSignature();
		updateUserId();
		updateLocation();
		updateMood();
	}
	
	public static void refreshStatus(ViewBuddyActivity context) {
		
		context.updateStatus();
	}
	
	/**
	 * Works with a null buddy, because getStatusName then falls back to the offline status name.
	 */
	private void updateStatus() {
		
		String status;
		
		logMessage("setUserStatus", "entered");
		
		status = getStatusName();
			
		nicknameValue.setText(status);
	}
	
	private void updateName() {
		
		String s;
		
		if (buddy != null) {
			s = ContactListManager.getDisplayName(buddy);
			nameView.setText(s);
		}
	}
	
	public static void refreshAvatar(ViewBuddyActivity context) {
		context.updateAvatar();
	}
	
	private void updateAvatar() {
		if (buddy != null) {
			
			// contact online info
			if (buddy.getAvatar() != null) {
				avatarView.setImageBitmap(buddy.getAvatar());
			} else {
				avatarView.setImageResource(DrawableIds.avatar);
			}
		}
	}
	
	/**
	 * With a null buddy the view keeps its text. Missing info or an empty nickname clears it.
	 */
	private void updateNickname() {
		
		ProfileSettings buddyInfo;
		String nickname;
		String truncatedName;
		
		if (buddy != null) {
			buddyInfo = buddy.getInfo();
			if (buddyInfo != null) {
				nickname = buddyInfo.getNickname();
				if (!TextUtils.isEmpty(nickname)) {
					
					if (nickname.length() <= AppConfig.displayNameMaxChars) {
						nicknameView.setText(nickname);
					} else {
						// With displayNameMaxChars at 20, a 25-character nickname becomes its
						// first 17 characters plus "...", 20 in total. The limit must be at least
						// 3, or substring gets a negative end and throws.
						truncatedName = nickname.substring(0, AppConfig.displayNameMaxChars - 3);
						truncatedName = truncatedName.concat("...");
						nicknameView.setText(truncatedName);
					}
				} else {
					nicknameView.setText("");
				}
			} else {
				nicknameView.setText("");
			}
		}
	}
	
	private void updateSignature() {
		
		String locationText;
		String gender;
		String age;
		ProfileSettings buddyInfo;
		
		locationText = "";
		if (buddy != null) {
			buddyInfo = buddy.getInfo();
			if (buddyInfo != null) {
				gender =  buddyInfo.getGender();
				age = buddyInfo.getAge();
				
				// String.valueOf and append turn a null gender or age into the text "null". Gender
				// "M" and age "30" give "M 30".
				locationText = new StringBuilder(String.valueOf(gender)).append(" ").
					append(age).toString();
			}
		}
		signatureValue.setText(locationText);
	}
	
	private String getUserName() {
		
		String userName;
		ProfileSettings buddyInfo;
		
		userName = "";
		
		if (buddy != null) {
			buddyInfo = buddy.getInfo();
			if (buddyInfo != null) {
				userName = buddyInfo.getUserId();
				if (!TextUtils.isEmpty(userName)) {
				
					// Only the part before the first "@" is kept: "name@domain" yields "name", and
					// an id starting with "@" yields an empty string.
					if (userName.contains("@")) {
						// remove domain
						userName = userName.split("@")[0];
					}
				} else {
					// A null or empty user id is normalized to "" so the caller never gets null.
					userName = "";
				}
			}			
		}
		
		return userName;
	}
	
	private void updateUserId() {
		String userName = getUserName();
		userIdView.setText(userName);
	}
	
	private void updateLocation() {
		
		String locationText;
		ProfileSettings buddyInfo;
		
		locationText = "";
		if (buddy != null) {
			buddyInfo = buddy.getInfo();
			if (buddyInfo != null) {
				locationText = buddyInfo.getLocation();
			}
		}
		// Receives whatever getLocation returns, including null, and clears the row when there is
		// no buddy or info.
		locationValue.setText(locationText);
	}
	
	private void updateMood() {
		
		String moodText;
		ProfileSettings buddyInfo;
		
		moodText = "";
		if (buddy != null) {
			buddyInfo = buddy.getInfo();
			if (buddyInfo != null) {
				moodText = buddyInfo.getMood();
			}
		}
		// Same pattern as updateLocation, using the mood value.
		moodValue.setText(moodText);
	}
	
	private void applyRingtone() {
		// Uses whatever type and URI RingtoneStore holds for this contact, so callers store those
		// first.
		RingtoneStore.applyRingtone(contactId);
	}

	private void registerReceivers() {
		// Sixteen actions are registered on the same receiver: twelve buddy, three call and one
		// registration action. A single unregisterReceiver in onPause removes it for all of them.
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.avatarChangedAction));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.statusChangedAction));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.buddyInfoReceivedAction));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.buddyAddedAction));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.buddyRemovedAction));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.renameSucceededAction));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.renameFailedAction));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.authorizationChangedAction));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.presenceChangedAction));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.groupChangedAction));
		registerReceiver(callStateReceiver, new IntentFilter(BuddyManager.buddyListChangedAction));
		
		registerReceiver(callStateReceiver, new IntentFilter(CallManager.callStartedAction));
		registerReceiver(callStateReceiver, new IntentFilter(CallManager.callEndedAction));
		registerReceiver(callStateReceiver, new IntentFilter(CallManager.callFailedAction));
		
		/*
		 * Registration state changes
		 */
		registerReceiver(callStateReceiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
	}
	
	/**
	 * Static hook for code outside the class to report a failed profile update.
	 */
	public static void showSaveFailed(ViewBuddyActivity context) {
		context.notifyUpdateFailed();		
	}
	
	private void notifyUpdateFailed() {
		
		String failedMsg;
		
		// The name view is re-read from the buddy before the toast, so it shows the stored display
		// name again.
		updateName();
		
		failedMsg = getString(StringIds.update_failed);			
		Toast.makeText(context, failedMsg, Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Determine whether buddy has IM channel available
	 * @return true if buddy has IM service, false otherwise
	 */
	private boolean hasImChannel() {
		
		// The key combines "im_", the registered account, "_" and the contact id without its
		// domain. The result is true only when ImHistoryStore has messages under that key.
		String key = "im_" + 
			AccountManager.registeredAccount + "_" + BuddyManager.stripDomain(contactId);
		
		return ImHistoryStore.hasMessages(key);
	}
	
	private void pickRingtone() {

		// Opens the system picker with the default entry offered, silence hidden and the stored
		// URI preselected. Its result comes back through onActivityResult under code 700.
		Intent intent= new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(StringIds.select_ringtone));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneStore.getRingtoneUri(contactId));			
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 700);
	}

	private void showFullStatus() {
		
		ProfileSettings buddyInfo;
		String nickname;
		
		// Dereferences buddy and its info without checks, so callers reach it only through the
		// nickname view.
		buddyInfo = buddy.getInfo();
		nickname = buddyInfo.getNickname();
		// The dialog opens only when updateNickname would have truncated the text, so short
		// nicknames give no response to a click.
		if (!TextUtils.isEmpty(nickname) && nickname.length() > AppConfig.displayNameMaxChars) {
			
			if (isFinishing()) {
				return;
			}
			
			showDialog(10);
		}
	}
	
	private void showPendingCallResult() {
		
		SipCall sessionInfo;
		String errorInfo;
		CallErrorInfo callInfo;
		
		/*
		 * Show error message to user or take other appropriate actions
		 */
		sessionInfo = CallManager.heldCall;
		if (sessionInfo != null) {
			
			/*
			 * After call context dismissed, handle the call result
			 */
			if (sessionInfo.getState() == CallState.IDLE) {
				callInfo = sessionInfo.getCallUi();
				if (callInfo != null) {
					
					errorInfo = callInfo.getDetail();
					if (errorInfo != null) {
						
						if (!isFinishing()) {
							showDialog(11);
						}
							
					} else {
						/*
						 * Show message as an alert
						 */							
						if (!isFinishing()) {
							showDialog(12);
						}
					}
					
					// Clearing the info keeps the same result from being shown again on a later
					// resume.
					sessionInfo.setCallUi((CallErrorInfo)null);
				}
			}
		}
		
		// Cleared on every path, so a held call that is not yet idle is dropped here without a
		// dialog.
		CallManager.heldCall = null;
	}
	
	private String getStatusName() {
		
		String statusName;
		int index;
		
		logMessage("getStatusName", "entered");
		
		if (buddy != null) {
			// Off-the-hook takes precedence over presence. Otherwise the presence is turned into
			// text, the text into an index, and the index into a statusNames entry, which must be
			// in range.
			if (buddy.isOffTheHook()) {
				statusName = getString(StringIds.off_the_hook);
			} else {
				String statusText = BuddyManager.presenceToText(buddy.getStatus());
				logMessage("getStatusName", "text: " + statusText);					
				
				index = BuddyManager.getStatusIndex(statusText);
				statusName = BuddyManager.statusNames[index].toString();
			}
		} else {
			// A missing buddy is displayed with the OFFLINE status name.
			index = BuddyManager.getStatusIndex(BuddyManager.presenceToText(BuddyStatus.OFFLINE));
			statusName = BuddyManager.statusNames[index].toString();
		}
		
		return statusName;
	}

	/**
	 * Public pass-through to the private logger.
	 */
	public static void logDebug(String tag, String message) {
		logMessage(tag, message);
	}
	
	/**
	 * The body is empty, so every logMessage and logDebug call in this class produces no output.
	 */
	private static void logMessage(String method, String message) {
	}
}
