/*
 * Runs the settings screen for one chat, either one-to-one or group, chosen by the "isGroupChat"
 * and "contactId" intent extras. onCreate builds the views and registers one receiver for global
 * and local broadcasts. onResume then syncs the mute switch, the connection state, the participant
 * list and the block display from the shared static state in ImManager and BuddyManager. Clicks
 * lead to confirmation dialogs, the contact picker, the group name editor or the background-image
 * options, and onActivityResult handles what those screens return. Public static accessors let
 * separate listener, handler and receiver classes reach private state, and the three progress
 * dialogs are static, so every instance shares them.
 */
package tj.tcell.client.android.phone.common.ui.messaging.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import tj.tcell.client.android.common.src.messaging.groupim.AddParticipantToChatIntentService;
import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;
import tj.tcell.client.android.phone.common.ui.settings.view.ToggleableSettingItem;
import tj.tcell.client.android.phone.common.ui.utils.InteractionStateNotifierView;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.ImActionNames;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.Contact;
import unnamed.GroupInfoActions;
import unnamed.ChatSession;
import unnamed.ImManager;
import unnamed.Conversation;
import unnamed.ImTaskManager;
import unnamed.RegistrationManager;
import unnamed.RegistrationPhase;
import unnamed.SettingsManager;
import unnamed.Utils;
import unnamed.DeviceUtils;
import unnamed.MediaUtils;
import unnamed.ImageUtils;
import unnamed.AppLog;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.ImDraftStore;
import unnamed.IMSettingsActionReceiver;
import unnamed.DismissSettingsDialogListener;
import unnamed.DeleteGroupConfirmListener;
import unnamed.DismissSettingsConfirmListener;
import unnamed.SettingsMessageHandler;
import unnamed.ParticipantItemClickListener;
import unnamed.SettingsOptionClickListener;
import unnamed.MuteToggleListener;
import unnamed.RunTaskDialogListener;
import unnamed.DismissDialogListener4;
import unnamed.ShowProgressClickListener;
import unnamed.NoOpClickListener5;
import unnamed.LeaveGroupClickListener;
import unnamed.CancelDialogListener;
import unnamed.StartTaskProgressListener;
import unnamed.ChatListAdapter;
import unnamed.MessageDialog;

/**
 * Settings screen for a one to one or a group chat.
 */
@SuppressWarnings("deprecation")
public class IMSettingsActivity extends FragmentActivity implements View.OnClickListener {
	private static final String logTag = AppConfig.appName;

	public static boolean isInForeground = false;

	/**
	 * Set from the intent in onCreate. It decides which rows are visible, how participants are
	 * gathered and which session type is expected under contactId.
	 */
	private boolean isGroupChat = false;
	/**
	 * Key into ImManager.sessions and BuddyManager's maps. onCreate replaces this default with the
	 * intent extra, which is null when the extra is absent.
	 */
	private String contactId = "";

	private AsyncTask pendingTask = null;
	/**
	 * Set by helper classes through setSyncTask and setLoadTask, and cancelled in onDestroy if
	 * still running.
	 */
	private AsyncTask syncTask = null;
	private AsyncTask loadTask = null;
	/**
	 * Static, so the dialogs outlive a single activity instance and are reachable from helper
	 * classes through the static setters and getters. onDestroy dismisses any that are still
	 * showing.
	 */
	private static ProgressDialog loadingDialog = null;
	private static ProgressDialog uploadDialog = null;
	private static ProgressDialog addParticipantDialog = null;

	/* dialog ids */
	private final int DLG_CLEAR = 0;
	/**
	 * Ids passed to removeDialog and showDialog and matched in onCreateDialog, which also handles
	 * id 16.
	 */
	private final int DLG_DELETE_CHAT = 1;
	private final int DLG_LEAVE_GROUP = 2;

	/**
	 * The check box listeners on these items are detached around programmatic setChecked calls in
	 * the toggle methods.
	 */
	private ToggleableSettingItem muteItem;
	private ToggleableSettingItem blockItem;
	private TextView titleText;
	private TextView subtitleText;
	private TextView participantsHeader;
	private TextView infoText;
	private TextView summaryText;
	private TextView blockStatusText;

	private ListView participantList;

	private View backRow;
	private View moreOptionsRow;
	private View nameRow;
	private View groupNameRow;
	private View clearHistoryRow;
	private View blockRow;
	private View deleteRow;
	private View addParticipantRow;

	/**
	 * Always this activity, stored in onCreate and handed to helpers through getActivityContext.
	 */
	private Context activityContext;

	/**
	 * Replaced by a new adapter on every refreshParticipants call. Its count feeds the group
	 * participants header.
	 */
	private ChatListAdapter participantAdapter;
	/**
	 * Bound to the main looper, so messages posted from background work are handled by
	 * SettingsMessageHandler on the UI thread.
	 */
	private Handler uiHandler;
	private InteractionStateNotifierView stateNotifier;

	/* Accessors used by the listeners and receivers of this screen */

	public static ProgressDialog setLoadingDialog(ProgressDialog dialog) {
		// Stores the dialog in the shared static field and returns it, so a caller can assign and
		// use it in one expression.
		loadingDialog = dialog;
		return dialog;
	}

	/**
	 * The static helpers take the activity as an argument so outside classes can reach private
	 * members. Setters return their argument for use in the same expression.
	 */
	public static AsyncTask setLoadTask(IMSettingsActivity activity, AsyncTask task) {
		activity.loadTask = task;
		return task;
	}

	/**
	 * Called from outside classes, such as the broadcast receiver, to redraw the connection state
	 * indicator.
	 */
	public static void refreshInteractionState(IMSettingsActivity activity) {
		activity.updateInteractionState();
	}

	public static ProgressDialog setUploadDialog(ProgressDialog dialog) {
		uploadDialog = dialog;
		return dialog;
	}

	public static AsyncTask setSyncTask(IMSettingsActivity activity, AsyncTask task) {
		activity.syncTask = task;
		return task;
	}

	/**
	 * Rebuilds the adapter from current session data and returns the list it used.
	 */
	public static ArrayList reloadParticipants(IMSettingsActivity activity) {
		return activity.refreshParticipants();
	}

	public static void refreshBlockState(IMSettingsActivity activity) {
		activity.toggleBlockSwitchButton();
	}

	public static void refreshMuteState(IMSettingsActivity activity) {
		activity.toggleMuteSwitchButton();
	}

	public static String getContactId(IMSettingsActivity activity) {
		return activity.contactId;
	}

	/**
	 * Ends the screen with RESULT_OK and no result intent.
	 */
	public static void finishWithResult(IMSettingsActivity activity) {
		activity.finishWithOkResult();
	}

	public static Handler getUiHandler(IMSettingsActivity activity) {
		return activity.uiHandler;
	}

	public static ProgressDialog getUploadDialog() {
		return uploadDialog;
	}

	public static ChatListAdapter getParticipantAdapter(IMSettingsActivity activity) {
		return activity.participantAdapter;
	}

	public static ProgressDialog getAddParticipantDialog() {
		return addParticipantDialog;
	}

	public static ToggleableSettingItem getBlockItem(IMSettingsActivity activity) {
		return activity.blockItem;
	}

	public static ProgressDialog getLoadingDialog() {
		return loadingDialog;
	}

	/**
	 * Returns the profile URI if known, otherwise the active account id, otherwise an empty
	 * string.
	 */
	public static String getOwnerAccountId(IMSettingsActivity activity) {
		return activity.getOwnerId();
	}

	public static Context getActivityContext(IMSettingsActivity activity) {
		return activity.activityContext;
	}

	/**
	 * Both launchers are used to choose a chat background image; their results come back through
	 * onActivityResult.
	 */
	public static void startCamera(IMSettingsActivity activity) {
		activity.openCamera();
	}

	public static void startImagePicker(IMSettingsActivity activity) {
		activity.openFolder();
	}

	/**
	 * Called at the first time when the activity is started
	 */
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		activityContext = this;

		/* get activity intent */
		isGroupChat = getIntent().getBooleanExtra("isGroupChat", false);
		// The views are built before the receivers are registered below, so a broadcast handled
		// early finds the views in place.
		contactId = getIntent().getStringExtra("contactId");

		// Restores the camera output path so a photo result that arrives after the activity was
		// recreated can still be located.
		if (savedInstance != null) {
			outputFilePath = savedInstance.getString("outputFilePath");
		}

		/*Creates the IMSettingsActivity UI*/
		createUi();
		//register broadcast receivers
		readyGadget();
	}

	/**
	 * Creates main UI screen with configuration options
	 */
	private void createUi() {
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activityImSettings);
		
		uiHandler = new Handler(getMainLooper(), new SettingsMessageHandler(this));

		titleText = (TextView) findViewById(ViewIds.settingsTitle);
		subtitleText = (TextView) findViewById(ViewIds.settingsSubtitle);
		participantsHeader = (TextView) findViewById(ViewIds.participantsHeader);
		infoText = (TextView) findViewById(ViewIds.settingsInfo);
		summaryText = (TextView) findViewById(ViewIds.settingsSummary);
		blockStatusText = (TextView) findViewById(ViewIds.blockStatus);

		participantList = (ListView) findViewById(ViewIds.participantList);

		muteItem = (ToggleableSettingItem) findViewById(ViewIds.muteItem);
		blockItem = (ToggleableSettingItem) findViewById(ViewIds.blockItem);
		// The rows are cast to their layout types here but kept as plain View fields, since only
		// clicks and visibility are used.
		backRow = (LinearLayout) findViewById(ViewIds.backButton);
		nameRow = (FrameLayout) findViewById(ViewIds.changeNameItem);
		moreOptionsRow = (FrameLayout) findViewById(ViewIds.moreOptionsItem);
		groupNameRow = (FrameLayout) findViewById(ViewIds.groupNameItem);
		clearHistoryRow = (FrameLayout) findViewById(ViewIds.clearHistoryItem);
		blockRow = (FrameLayout) findViewById(ViewIds.blockRowItem);
		deleteRow = (FrameLayout) findViewById(ViewIds.deleteItem);
		addParticipantRow = (FrameLayout) findViewById(ViewIds.addParticipantItem);

		stateNotifier = (InteractionStateNotifierView) findViewById(ViewIds.interactionStateNotifier);

		// Only the block switch reacts to checked changes. The mute check box gets no checked
		// listener and is handled through onClick, so toggling it runs the click branch instead.
		blockItem.getCheckBox().setOnCheckedChangeListener(blockCheckListener);
		muteItem.getCheckBox().setOnCheckedChangeListener(null);

		backRow.setOnClickListener(this);
		nameRow.setOnClickListener(this);
		groupNameRow.setOnClickListener(this);
		clearHistoryRow.setOnClickListener(this);
		blockRow.setOnClickListener(this);
		addParticipantRow.setOnClickListener(this);
		moreOptionsRow.setOnClickListener(this);
		muteItem.getCheckBox().setOnClickListener(this);

		// A one-to-one chat shows the delete and block rows. A group chat shows the name, group
		// name and clear-history rows and the participants header instead.
		if (!isGroupChat) {
			nameRow.setVisibility(View.GONE);
			groupNameRow.setVisibility(View.GONE);
			clearHistoryRow.setVisibility(View.GONE);
			participantsHeader.setVisibility(View.GONE);
			deleteRow.setVisibility(View.VISIBLE);
			blockRow.setVisibility(View.VISIBLE);
		} else {
			nameRow.setVisibility(View.VISIBLE);
			groupNameRow.setVisibility(View.VISIBLE);
			clearHistoryRow.setVisibility(View.VISIBLE);
			participantsHeader.setVisibility(View.VISIBLE);
			deleteRow.setVisibility(View.GONE);
			blockRow.setVisibility(View.GONE);
		}

		if (isGroupChat) {
			// Layout params heights are in pixels, so a group list gains 50 pixels over the height
			// from the layout.
			participantList.getLayoutParams().height += 50;
		}
		participantList.setOnItemClickListener(new ParticipantItemClickListener(this));
	}

	/** Returns current logged in user formatted account id */
	private String getOwnerId() {
		// Prefers the profile URI over the account id; for example, with no profile and a null
		// account id the result is "".
		String ownerId = AccountManager.getActiveAccountId();
		if (BuddyManager.myProfile != null) {
			ownerId = BuddyManager.myProfile.getUri();
		}
		if (ownerId == null) {
			ownerId = "";
		}
		return ownerId;
	}

	private void updateInteractionState() {
		// Reads the current registration phase and lets the notifier view render it. Runs on
		// resume and when the receiver reports a state change.
		RegistrationPhase state = RegistrationManager.getRegistrationStatus();
		stateNotifier.updateState(state);
	}

	private void readyGadget() {
		// The same receiver instance handles global broadcasts here and local broadcasts below.
		// onDestroy unregisters it once from each manager.
		registerReceiver(activityReceiver, new IntentFilter("tj.tcell.action.FORCE_LOGOUT"));
		registerReceiver(activityReceiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
		registerReceiver(activityReceiver, new IntentFilter(BuddyManager.BLACK_LIST_UPDATED_ACTION));
		registerReceiver(activityReceiver, new IntentFilter(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION));
		registerReceiver(activityReceiver, new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION"));
		//register broadcast receivers for group chat settings item
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(GroupInfoActions.ACTION_LEAVE_FAIL));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(GroupInfoActions.ACTION_LEAVE_SUCCESS));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(GroupInfoActions.ACTION_ADD_PART_FAIL));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(GroupInfoActions.ACTION_ADD_PART_SUCCESS));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(GroupInfoActions.ACTION_DISABLE_NOTIF_FAIL));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(GroupInfoActions.ACTION_DISABLE_NOTIF_SUCCESS));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(ImManager.imAddPartFailAction));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(ImManager.imAddPartSuccessAction));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(GroupInfoActions.ACTION_DELETE_AND_LEAVE_FAIL));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, new IntentFilter(GroupInfoActions.ACTION_DELETE_AND_LEAVE_SUCCESS));
	}

	/**
	 * Created when the activity object is constructed, so it exists before readyGadget registers
	 * it in onCreate.
	 */
	private BroadcastReceiver activityReceiver = new IMSettingsActionReceiver(this);

	/**
	 * Method for enabling or disabling setting item switch button
	 */
	private void toggleMuteSwitchButton() {
		// In a group chat the stored mute value decides the switch: null or "unmute" leaves it
		// unchecked, any other value such as "mute" checks it. A one-to-one chat only refreshes
		// the block display. The listener is attached while setChecked runs, so a change in state
		// here reaches MuteToggleListener, and it is cleared again afterwards.
		muteItem.getCheckBox().setOnCheckedChangeListener(blockCheckListener);
		if (isGroupChat) {
			String groupNotifyValue = ImTaskManager.getMuteSetting("muteValue", contactId);
			boolean muteState = groupNotifyValue != null && !groupNotifyValue.equals("unmute");
			muteItem.getCheckBox().setChecked(muteState);
		} else {
			toggleBlockSwitchButton();
		}
		muteItem.getCheckBox().setOnCheckedChangeListener(null);
	}

	/**
	 * Method for enabling or disabling setting item switch button
	 */
	private void toggleBlockSwitchButton() {
		// In a one-to-one chat, a known buddy sets the switch from isRegistered, and otherwise the
		// switch is checked when displayNames holds contactId. Checked shows the checked label
		// with red status text, unchecked the unchecked label in black. The listener is removed
		// around setChecked so this sync does not fire it. In a group chat only the subtitle and
		// participant header are refreshed.
		if (!isGroupChat) {
			Buddy buddy = (Buddy) BuddyManager.buddies.get(contactId);
			if (buddy != null) {
				blockItem.getCheckBox().setOnCheckedChangeListener(null);
				blockItem.getCheckBox().setChecked(buddy.isRegistered());
				blockItem.getCheckBox().setOnCheckedChangeListener(blockCheckListener);
				if (buddy.isRegistered()) {
					blockItem.getLabelView().setText(AppConfig.context.getResources().getString(StringIds.checkedItemLabel));
					blockStatusText.setTextColor(Color.RED);
					blockStatusText.setText(AppConfig.context.getResources().getString(StringIds.checkedStatus));
				} else {
					blockItem.getLabelView().setText(AppConfig.context.getResources().getString(StringIds.uncheckedItemLabel));
					blockStatusText.setTextColor(Color.BLACK);
					blockStatusText.setText(AppConfig.context.getResources().getString(StringIds.uncheckedStatus));
				}
			} else {
				blockItem.getCheckBox().setOnCheckedChangeListener(null);
				if (BuddyManager.displayNames.containsKey(contactId)) {
					blockItem.getCheckBox().setChecked(true);
					blockItem.getLabelView().setText(AppConfig.context.getResources().getString(StringIds.checkedItemLabel));
					blockStatusText.setTextColor(Color.RED);
					blockStatusText.setText(AppConfig.context.getResources().getString(StringIds.checkedStatus));
				} else {
					blockItem.getCheckBox().setChecked(false);
					blockItem.getLabelView().setText(AppConfig.context.getResources().getString(StringIds.uncheckedItemLabel));
					blockStatusText.setTextColor(Color.BLACK);
					blockStatusText.setText(AppConfig.context.getResources().getString(StringIds.uncheckedStatus));
				}
				blockItem.getCheckBox().setOnCheckedChangeListener(blockCheckListener);
			}
		} else {
			// The subtitle shows the session owner id when a session exists. The header reads, for
			// example, "<participants label> (4)" for an adapter with four rows, and is left
			// unchanged before any adapter exists.
			ChatSession chatStatus = (ChatSession) ImManager.sessions.get(contactId);
			if (chatStatus != null) {
				subtitleText.setText(chatStatus.getOwnerId());
			}
			if (participantAdapter != null) {
				String participantTitle = AppConfig.context.getResources().getString(StringIds.participants);
				participantsHeader.setText(participantTitle + " (" + participantAdapter.getCount() + ")");
			}
		}
	}

	/**
	 * For a group, the user's own URI comes first, then session members in order, skipping names
	 * already present. For example, own "a" and members "b", "a", "c" give [a, b, c]. A one-to-one
	 * chat needs a Conversation stored under contactId and yields the user's URI and the
	 * conversation address.
	 */
	private ArrayList<String> refreshParticipants() {
		ArrayList<String> participants = new ArrayList<String>();

		if (isGroupChat) {
			ChatSession chatSessionStatus = (ChatSession) ImManager.sessions.get(contactId);

			if (BuddyManager.myProfile != null && !participants.contains(BuddyManager.myProfile)) {
				participants.add(BuddyManager.myProfile.getUri());
			}

			if (chatSessionStatus != null && chatSessionStatus.getMembers() != null && chatSessionStatus.getMembers().size() > 0) {
				for (String participantName : (CopyOnWriteArrayList<String>) chatSessionStatus.getMembers()) {
					if (!participants.contains(participantName)) {
						participants.add(participantName);
					}
				}
			}

		} else {
			Conversation chatSession = (Conversation) ImManager.sessions.get(contactId);
			if (BuddyManager.myProfile != null) {
				participants.add(BuddyManager.myProfile.getUri());
			}

			participants.add(chatSession.getAddress());
		}

		// A fresh adapter is installed on each call. The block and header refresh then runs, so
		// the group header count matches the new list.
		participantAdapter = new ChatListAdapter(this, participants, participantList, isGroupChat);
		participantList.setAdapter(participantAdapter);
		toggleBlockSwitchButton();

		return participants;
	}

	@Override
	protected void onResume() {
		// Order matters: refreshParticipants builds the adapter before the final
		// toggleBlockSwitchButton, so the group header count uses the current participants.
		super.onResume();
		AppLog.logScreen(this);

		//sync the mute switch with the stored setting
		toggleMuteSwitchButton();
		//Listen to server connection state state changed actions
		updateInteractionState();
		//fill the participant list
		refreshParticipants();
		//render contact details such as block details
		toggleBlockSwitchButton();
	}

	@Override
	protected void onDestroy() {
		// Cancels running tasks and dismisses any still-visible shared dialog so none stays tied
		// to this destroyed window, then unregisters the receiver. An exception at any step skips
		// the rest and is only printed.
		super.onDestroy();
		try {
			if (syncTask != null && syncTask.getStatus() == AsyncTask.Status.RUNNING) {
				syncTask.cancel(true);
			}

			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);
			}

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (uploadDialog != null && uploadDialog.isShowing()) {
				uploadDialog.dismiss();
			}
			if (addParticipantDialog != null && addParticipantDialog.isShowing()) {
				addParticipantDialog.dismiss();
			}
			//deregister broadcast receivers
			unregisterReceiver(activityReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Closes this screen with an OK result */
	private void finishWithOkResult() {
		// Sends RESULT_OK with no data intent before closing.
		AppLog.i("onActivityResult", "STEP requestCode sending...");
		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera file path across recreation; onCreate reads it back.
		outState.putString("outputFilePath", outputFilePath);
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	/**
	 * Handles on click events for the view items present in the layout
	 */
	@Override
	public void onClick(View view) {
		// Branches on the clicked view's id; a click on a view not listed here does nothing.
		if (view.getId() == backRow.getId()) {
			finish();
		} else if (view.getId() == clearHistoryRow.getId()) {
			// removeDialog before showDialog discards any cached managed dialog, so onCreateDialog
			// rebuilds it with current text. The clear-history row opens the leave-group
			// confirmation.
			removeDialog(DLG_LEAVE_GROUP);
			showDialog(DLG_LEAVE_GROUP);
		} else if (view.getId() == addParticipantRow.getId()) {
			// A contact that has a display name gets confirmation dialog 16. Otherwise the contact
			// picker opens with the current participant list and request code 1380. The two picker
			// branches differ only in the group flag.
			if (BuddyManager.hasDisplayName(contactId)) {
				removeDialog(16);
				showDialog(16);
			} else {
				if (isGroupChat) {
					Intent intent = new Intent(IMSettingsActivity.this, ContactListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction(Intent.ACTION_PICK);
					Bundle bundle = new Bundle();
					bundle.putBoolean("com.tcell.settings.isGroupChat", true);
					bundle.putStringArrayList("com.tcell.settings.participants", refreshParticipants());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1380);
				} else {
					Intent intent = new Intent(IMSettingsActivity.this, ContactListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction(Intent.ACTION_PICK);
					Bundle bundle = new Bundle();
					bundle.putBoolean("com.tcell.settings.isGroupChat", false);
					bundle.putStringArrayList("com.tcell.settings.participants", refreshParticipants());
					intent.putExtras(bundle);
					startActivityForResult(intent, 1380);
				}
			}

		} else if (view.getId() == muteItem.getCheckBox().getId()) {
			// Only a group chat sends a mute request to its session; for a one-to-one chat the
			// click is just logged.
			AppLog.i("Disable Notif", "STEP disable notif item clicked");
			if (isGroupChat) {
				((ChatSession) ImManager.getSession(contactId)).sendMuteRequest();
			}

		} else if (view.getId() == moreOptionsRow.getId()) {
			// The more-options row and the group-name row both open the background options list.
			showOptionsMenu();

		} else if (view.getId() == groupNameRow.getId()) {
			showOptionsMenu();

		} else if (view.getId() == nameRow.getId()) {
			AppLog.i("Change Name", "STEP change group name: " + contactId);
			openGroupNameEditor(contactId);
		}
	}

	/**
	 * Method used to start the group name editing activity
	 *
	 * @param chatId
	 */
	private void openGroupNameEditor(String chatId) {
		// Opens the name editor in change-only mode for the given chat id.
		Intent intent = new Intent(this, GroupIMSetNameActivity.class);
		intent.putExtra("toChangeOnly", true);
		intent.putExtra("chatIdFromSettingsAct", chatId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/* intent for selecting image from device */
	private void openFolder() {
		// Launches the gallery picker with request code 1347. EXTRA_LOCAL_ONLY exists from API 11,
		// so it is added only on those versions.
		ImActionNames.avatarsEnabled = true;
		ImageUtils.imageCount = 1347;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");

		if (DeviceUtils.isSdkAtLeast(11)) {
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}
		startActivityForResult(intent, 1347);
	}

	/**
	 * Written by openCamera before the camera starts, saved in onSaveInstanceState, and read when
	 * result 1359 arrives.
	 */
	private String outputFilePath;

	/* intent for taking photo from camera */
	private void openCamera() {
		// With save-to-gallery on, the photo goes to ImManager's image directory, chosen by
		// whether external storage exists, and that directory is created if needed. Otherwise it
		// goes to the public Pictures folder, or the app's files directory without external
		// storage. Each name is a generated jpg name passed through sanitizeFileName.
		File output;
		if (SettingsManager.getSaveToGallery()) {
			final String path;
			if (Utils.hasExternalStorage()) {
				path = ImManager.getImageDirectory(true, 0L);
				output = new File(path, Utils.sanitizeFileName(Utils.generateMediaFileName("jpg")));
			} else {
				path = ImManager.getImageDirectory(false, 0L);
				output = new File(path, Utils.sanitizeFileName(Utils.generateMediaFileName("jpg")));
			}
			ImManager.ensureDirectoryExists(path);
		} else {
			if (Utils.hasExternalStorage()) {
				output = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						Utils.sanitizeFileName(Utils.generateMediaFileName("jpg")));
			} else {
				output = new File(getFilesDir(), Utils.sanitizeFileName(Utils.generateMediaFileName("jpg")));
			}
		}

		// The path is stored before the camera starts, because the camera writes to the
		// EXTRA_OUTPUT URI and returns no path.
		outputFilePath = output.getPath();

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		startActivityForResult(intent, 1359);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Gallery result: the picked URI is resolved to a file path and saved as this chat's
		// background. Save errors are printed only, so the toasts cover failures while resolving
		// the path: out of memory, file not found, or any other load error.
		case 1347:
			if (resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
					String imagePath;
					try {
						Uri uri = data.getData();
						imagePath = ImDraftStore.getDataPath(this, uri);
						try {
							ImTaskManager.saveBackgroundImage(imagePath, contactId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (OutOfMemoryError e) {
						Toast.makeText(IMSettingsActivity.this, getResources()
								.getString(StringIds.errorOutOfMemory), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						if (e instanceof FileNotFoundException) {
							Toast.makeText(IMSettingsActivity.this, getResources()
									.getString(StringIds.errorFileNotFound), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(IMSettingsActivity.this, getResources()
									.getString(StringIds.errorLoadImage), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			break;
		// Camera result: the saved output path is stored as the background. Save errors are
		// printed, and only an out-of-memory error shows a toast.
		case 1359:
			if (resultCode == RESULT_OK) {
				String imagePath;
				try {
					imagePath = outputFilePath;
					try {
						ImTaskManager.saveBackgroundImage(imagePath, contactId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (OutOfMemoryError e) {
					Toast.makeText(IMSettingsActivity.this, getResources().getString(StringIds.errorOutOfMemory), Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					if (e instanceof FileNotFoundException) {
						Toast.makeText(IMSettingsActivity.this, getResources().getString(StringIds.errorFileNotFound), Toast.LENGTH_SHORT)
								.show();
					} else {
						e.printStackTrace();
					}
				}
			}
			break;

		// Contact picker result, with the chosen ids under "pickedContact". A group shows a
		// non-cancelable spinner in the shared addParticipantDialog and starts the add-participant
		// service with the chat id and list. A one-to-one chat instead opens the name screen with
		// every picker extra and request code 1381.
		case 1380:
			if (resultCode == RESULT_OK) {
				//send intent for setting dialog name if single rather than group chat
				Bundle b = data.getExtras();
				ArrayList<String> addedParticipants = b.getStringArrayList("pickedContact");
				AppLog.i("Group", ">> Test group chat settings item to be added: " + addedParticipants.size());
				AppLog.i("Group", ">> Test group chat settings item group chat");
				if (isGroupChat) {
					addParticipantDialog = new ProgressDialog(this);
					addParticipantDialog.setMessage(getResources().getString(StringIds.addingParticipants));
					addParticipantDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					addParticipantDialog.setCancelable(false);
					addParticipantDialog.setCanceledOnTouchOutside(false);
					addParticipantDialog.show();

					Intent addMembersIntent = new Intent(AppConfig.context, AddParticipantToChatIntentService.class);
					addMembersIntent.putExtra("contactId", contactId);
					addMembersIntent.putExtra("isGroupChat", isGroupChat);
					addMembersIntent.putStringArrayListExtra("participantsAdded", addedParticipants);
					startService(addMembersIntent);
				} else {
					Intent groupNameDialog = new Intent(AppConfig.context, GroupIMSetNameActivity.class);
					groupNameDialog.putExtra("contactId", contactId);
					groupNameDialog.putExtra("forOneToOne", true);
					groupNameDialog.putExtras(data.getExtras());
					groupNameDialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(groupNameDialog, 1381);
				}
			}
			break;

		// Name screen result: the activity finishes on OK. It passes RESULT_OK back only when
		// "closeIMActivity" is true, so its caller can close as well.
		case 1381:
			if (resultCode == RESULT_OK) {
				//finish IM Activity
				if (data.getBooleanExtra("closeIMActivity", false)) {
					setResult(RESULT_OK);
				}
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Confirmation dialogs of this settings screen
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Unknown ids fall through and return null.
		Dialog dialog = null;
		switch (id) {
		// Needs a Conversation under contactId. The message uses the buddy's contact display name
		// if one exists, otherwise the address up to its first "@". For example, "12345@im" shows
		// "12345".
		case DLG_CLEAR: {
			String clc = getString(StringIds.clearChatConfirm);
			String t = ((Conversation) ImManager.sessions.get(contactId)).getAddress();
			Buddy b = (Buddy) BuddyManager.buddies.get(t);
			Contact c = null;
			if (b != null) {
				c = b.getContact();
			}
			if (c != null) {
				clc = String.format(clc, c.getDisplayName());
			} else {
				clc = String.format(clc, t.contains("@") ? t.split("@")[0] : t);
			}
			dialog = new MessageDialog(IMSettingsActivity.this, AppConfig.appTitle, clc);
			((MessageDialog) dialog).addButton(getString(StringIds.ok)).setOnClickListener(new StartTaskProgressListener(this, dialog, t));
			((MessageDialog) dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissSettingsDialogListener(this, dialog));
			break;
		}

		// Built like the clear dialog, but OK hands the address to DeleteGroupConfirmListener.
		case DLG_DELETE_CHAT: {
			String dlc = getString(StringIds.deleteChatConfirm);
			String c = ((Conversation) ImManager.sessions.get(contactId)).getAddress();
			Buddy b = (Buddy) BuddyManager.buddies.get(c);
			Contact t = null;
			if (b != null) {
				t = b.getContact();
			}
			if (t != null) {
				dlc = String.format(dlc, t.getDisplayName());
			} else {
				dlc = String.format(dlc, c.contains("@") ? c.split("@")[0] : c);
			}
			dialog = new MessageDialog(IMSettingsActivity.this, AppConfig.appTitle, dlc);
			((MessageDialog) dialog).addButton(getString(StringIds.ok)).setOnClickListener(new DeleteGroupConfirmListener(this, dialog, c));
			((MessageDialog) dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissSettingsConfirmListener(this, dialog));
			break;
		}

		// Fixed confirmation text. OK and Cancel go to the leave-group and cancel listeners.
		case DLG_LEAVE_GROUP: {
			String lgc = getString(StringIds.leaveGroupConfirm);
			dialog = new MessageDialog(IMSettingsActivity.this, AppConfig.appTitle, lgc);
			((MessageDialog) dialog).addButton(getString(StringIds.ok)).setOnClickListener(new LeaveGroupClickListener(this, dialog));
			((MessageDialog) dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new CancelDialogListener(this, dialog));
			break;
		}

		// The template is filled with the same name three times and parsed as HTML. The fallback
		// name comes from contactId, cut at "@", not from the conversation address.
		case 16: {
			String dlc = getString(StringIds.contactActionConfirm);
			String n = ((Conversation) ImManager.sessions.get(contactId)).getAddress();
			Buddy b = (Buddy) BuddyManager.buddies.get(n);
			if (b != null && b.getContact() != null) {
				String name = b.getContact().getDisplayName();
				dlc = String.format(dlc, name, name, name);
			} else {
				String name = contactId;
				if (name.contains("@")) {
					name = name.split("@")[0];
				}
				dlc = String.format(dlc, name, name, name);
			}
			Spanned message = Html.fromHtml(dlc);
			// AppConfig.useCustomDialog chooses between a ChoiceDialog and an AlertDialog that
			// cannot be cancelled.
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(IMSettingsActivity.this, AppConfig.appTitle, message);
				((MessageDialog) dialog).addButton(getString(StringIds.yes)).setOnClickListener(new RunTaskDialogListener(this, dialog));
				((MessageDialog) dialog).addButton(getString(StringIds.no)).setOnClickListener(new DismissDialogListener4(this, dialog));
			} else {
				AlertDialog.Builder adb = new AlertDialog.Builder(IMSettingsActivity.this);
				adb.setTitle(AppConfig.appTitle)
						.setIcon(AppConfig.defaultAvatar)
						.setMessage(message)
						.setCancelable(false)
						.setNegativeButton(StringIds.no, new NoOpClickListener5(this))
						.setPositiveButton(StringIds.yes, new ShowProgressClickListener(this));
				dialog = adb.create();
			}
			break;
		}

		default:
			break;
		}
		return dialog;
	}

	/** Opens the dialog that lists the chat background options */
	@SuppressWarnings("deprecation")
	protected void showOptionsMenu() {
		String[] options;
		// The remove-background entry is added as the third option only when a background path is
		// stored. The listener gets the same array, so item positions map to these labels.
		boolean showBackgroundOption = ImTaskManager.getBackgroundImagePath(contactId) != null;
		if (showBackgroundOption) {
			options = new String[]{getString(StringIds.pickFromGallery),
					getString(StringIds.takePhoto),
					getString(StringIds.removeBackground)};
		} else {
			options = new String[]{getString(StringIds.pickFromGallery),
					getString(StringIds.takePhoto)};
		}

		// The menu has an empty message body and a cancel button that only dismisses it.
		MessageDialog optionsMenu = new MessageDialog(IMSettingsActivity.this, getString(StringIds.backgroundOptionsTitle),
				"");
		optionsMenu.addDismissButton(getString(StringIds.cancel));

		optionsMenu.addList(options).setOnItemClickListener(new SettingsOptionClickListener(this, optionsMenu, options));

		optionsMenu.show();
	}

	/**
	 * Listener for the mute and block switches
	 */
	CompoundButton.OnCheckedChangeListener blockCheckListener = new MuteToggleListener(this);
}
