package tj.tcell.client.android.phone.common.ui.messaging.im;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.camera.VideoCaptureActivity;
import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;
import tj.tcell.client.android.phone.common.ui.utils.InteractionStateNotifierView;
import tj.tcell.client.android.phone.common.ui.utils.SelectionObservingEditText;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.AccountManager;
import unnamed.CallManager;
import unnamed.CallStateManager;
import unnamed.AppConfig;
import unnamed.NetworkStateManager;
import unnamed.ActivityFlags;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.BuddyStatus;
import unnamed.Contact;
import unnamed.ContactManager2;
import unnamed.GroupInfoActions;
import unnamed.ChatSession;
import unnamed.AudioMessage;
import unnamed.FileTransfer;
import unnamed.ThumbnailImageMessage;
import unnamed.LocationMessage;
import unnamed.ImHistoryStore;
import unnamed.ChatMessage;
import unnamed.MessageType;
import unnamed.MessageStatus;
import unnamed.Direction;
import unnamed.ImActionNames;
import unnamed.ImManager;
import unnamed.Conversation;
import unnamed.BitmapCache;
import unnamed.ImTaskManager;
import unnamed.EmoticonHelper;
import unnamed.RegistrationManager;
import unnamed.RegistrationPhase;
import unnamed.RegistrationState;
import unnamed.SettingsManager;
import unnamed.Utils;
import unnamed.ImDraftStore;
import unnamed.DialogFactory;
import unnamed.AppLog;
import unnamed.LogFactory;
import unnamed.ArrayIds;
import unnamed.DimenRes;
import unnamed.DrawableRes;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.IconTextAdapter;
import unnamed.IMItemAddedReceiver;
import unnamed.IMConfirmListener;
import unnamed.IMDismissListener;
import unnamed.IMItemSelectListener;
import unnamed.IMCloseDialogClickListener;
import unnamed.IMCloseDialogListener;
import unnamed.IMItemDialogListener;
import unnamed.IMOptionSelectListener;
import unnamed.IMRemoveDialogClickListener;
import unnamed.IMRemoveDialogListener;
import unnamed.IMOptionDialogListener;
import unnamed.MessageOpenTask;
import unnamed.ProgressClickListener;
import unnamed.DismissClickListener3;
import unnamed.ProgressDialogOkListener;
import unnamed.NoOpDialogListener2;
import unnamed.ProgressAsyncClickListener;
import unnamed.DismissOnlyClickListener;
import unnamed.ProgressDialogRetryListener;
import unnamed.NoOpCancelListener2;
import unnamed.ProgressOnlyClickListener;
import unnamed.HideAndDismissClickListener;
import unnamed.ScrollToHighItemTask;
import unnamed.ClearChatListener;
import unnamed.CloseDialogListener2;
import unnamed.DeleteMessageListener;
import unnamed.DismissAndRunListener;
import unnamed.RetryMessageListener;
import unnamed.DismissCloseListener;
import unnamed.PasteListener;
import unnamed.MessageMenuListener;
import unnamed.MessageOptionsListener;
import unnamed.ArchiveConversationListener;
import unnamed.ThumbnailRunnable;
import unnamed.CloseViewListener;
import unnamed.ArchiveConversationDialogListener;
import unnamed.CancelArchiveListener;
import unnamed.DismissAndResetListener;
import unnamed.DismissListener;
import unnamed.ResetListener;
import unnamed.IgnoreListener;
import unnamed.ProgressHandler;
import unnamed.AudioFileHandler;
import unnamed.AttachmentItemClickListener;
import unnamed.ExportClickListener;
import unnamed.ImTouchListener;
import unnamed.ImFocusChangeListener;
import unnamed.ImRefreshClickListener;
import unnamed.ImClipboardLongClickListener;
import unnamed.ImageLoadTask;
import unnamed.ImOptionClickListener;
import unnamed.ImSettingsClickListener;
import unnamed.ImAttachClickListener;
import unnamed.ImActionClickListener;
import unnamed.AudioProgressReceiver;
import unnamed.DialogDismissClickListener;
import unnamed.ImEventReceiver;
import unnamed.ImDeferredLoadRunnable;
import unnamed.ImMessageAddRunnable;
import unnamed.ImHistoryWaitRunnable;
import unnamed.ImListClickListener;
import unnamed.ImListLongClickListener;
import unnamed.ChatLongClickListener;
import unnamed.ChatLoader;
import unnamed.ChatBannerShower;
import unnamed.ChatPopupDismissListener;
import unnamed.ChatDialogDismissListener;
import unnamed.ChatInputListener;
import unnamed.ChatPopupListener;
import unnamed.ChatScrollRestorer;
import unnamed.SendButtonFadeInListener;
import unnamed.MicButtonFadeInListener;
import unnamed.ChatClearDialogListener;
import unnamed.ChatCancelDialogListener;
import unnamed.ChatRecordingTimer;
import unnamed.ChatStaticMapTask;
import unnamed.ChatImageSpanWatcher;
import unnamed.ChatGeocodeTask;
import unnamed.ChatPollTimerTask;
import unnamed.ChatAudioProgressUpdater;
import unnamed.ChatRefreshTimerTask;
import unnamed.ChatUriLoadTask;
import unnamed.MediaUtils;
import unnamed.MessageListAdapter;
import unnamed.MessageDialog;
import unnamed.EmoticonPopup;
import unnamed.AudioRecorder;
import unnamed.RecordingState;

/**
 * Serves as its own TextWatcher for the message field and as the click listener for the send,
 * attach, location, header and panel buttons. One class covers both chat kinds because isGroupChat
 * tests whether this instance is a GroupIMActivity.
 */
public class IMActivity extends FragmentActivity implements TextWatcher, View.OnClickListener {
	
	/**
	 * Static, so every instance of this class in the process sees the same value, including one
	 * created while the camera app is in front; setCapturedPath writes it in openCamera and
	 * getCapturedPath reads it on RESULT_CAMERA.
	 */
	protected static String pendingPhotoPath;
	protected static final String logTag = AppConfig.appName;
	/**
	 * Shared by all instances; onDestroy dismisses whichever of these two is non-null.
	 */
	public static ProgressDialog loadingDialog = null;
	public static ProgressDialog sendingDialog = null;			
	/**
	 * Set by notifyItemAdded together with pendingMessage just before it broadcasts
	 * ChatItemAddedEvent, so the receiver reads the item and its chat from these statics rather
	 * than from the intent.
	 */
	public static String lastContactId = null;
	public static ChatMessage pendingMessage = null;

	public ImageView avatarImage;		
	protected TextView messageCountView;	
	public View bottomPanel;
	protected TextView contactNameView;
	protected TextView typingView;
	protected TextView lastSeenView;
	protected TextView presenceView;
	protected View inviteButton;
	protected TextView inviteLabel;
	protected View addContactButton;
	protected TextView addContactLabel;
	protected ImageView addContactIcon;
	public ImageView audioCallIcon;
	protected ImageView videoCallIcon;
	protected TextView groupNameView;
	protected TextView groupTypingView;
	protected TextView headerSubtitle;
	protected TextView groupParticipantsView;
	protected ImageView settingsButton;
	protected ImageView secondaryIcon;
	protected ImageView closeButton;	
	public ImageView sendButton;
	public ImageView recordButton;
	public ImageView attachToggleButton;
	public EditText messageInput;
	public ImageView locationButton;
	protected InteractionStateNotifierView interactionStateView;
	public AudioRecorder audioRecorder;
	public MediaPlayer mediaPlayer;
	protected View idleBar;
	protected View recordingBar;
	protected TextView recordingTimeView;
	protected ProgressBar recordingProgress;
	public Handler uiHandler;
	public Handler playbackHandler;	
	public Handler messageHandler;
	public Handler delayHandler;	
	protected String videoFileName;	
	/**
	 * Holds the contact-picker result while DIALOG_PROFILE_UPDATE_PROMPT is open; onCreateDialog
	 * reads its callType and contactUri extras, so it must be set before that dialog is shown, and
	 * it is set back to null when no prompt is needed.
	 */
	Intent pendingResultIntent;
	/**
	 * Null for group chats and whenever contactId is not a key of BuddyManager.buddies; the
	 * header, invite, block and add-contact code all branch on this null.
	 */
	private Buddy currentBuddy;
	public MessageListAdapter messageAdapter;
	public EmoticonHelper emoticonHelper;
	public Context appContext;
	public String lastItemId;
	public ChatMessage selectedMessage;
	/**
	 * Non-null from the first keystroke that sends a typing notification until
	 * cancelComposingTimer runs, so only one notification goes out per timeout window.
	 */
	protected Timer composingTimer;
	/**
	 * Timer for the incoming typing indicator; startTypingTimer replaces it on each call and
	 * cancelIdleTimer cancels it and sets it back to null.
	 */
	protected Timer idleTimer;		
	/**
	 * scrollPosition and scrollOffset are written together by saveScrollPosition, so a restore can
	 * return the first visible row to the same pixel offset.
	 */
	public int scrollPosition;
	public int scrollOffset;
	private EmoticonPopup attachmentPopup;
	private View popupAnchor;
	public BitmapCache cacheManager;
	public ListView messageList;
	public GridView attachmentGrid;	
	public View inputPanel;
	protected View contactPanel;				
	public View statusPanel;
	protected View groupPanel;
	protected View panelToggle;
	protected View deleteAllButton;
	protected ImageView clearHistoryButton;
	/**
	 * Set by playVideo before the external player starts, and read on RESULT_PLAY_VIDEO to find
	 * that item's position for the media viewer.
	 */
	protected ThumbnailImageMessage selectedVideo 	= null;
	public String contactId = null;
	/**
	 * Each of these flags records which action (send, attach menu, location, call to a picked
	 * contact) was stopped by the unblock prompt; clearPendingFlags resets the first three but
	 * leaves pendingAddBlocked as it is.
	 */
	public boolean pendingSendBlocked 	= false;
	public boolean pendingMenuBlocked = false;
	public boolean pendingLocationBlocked = false;
	public boolean pendingAddBlocked = false;
	private boolean sendEnabled = false;
	public boolean historyCleared = false;
	public boolean stateFlag = false;
	public Toast toast = null;
	public String pendingMessageText = null;	
	/**
	 * loadHistory and handleIncomingDisplay hold this lock only while they start their worker
	 * thread, so two loads cannot start at exactly the same moment; the lock does not cover the
	 * threads' own work.
	 */
	protected Object historyLock = new Object();
	/**
	 * onDestroy calls notifyAll on this lock and on messageLock so that any thread waiting on them
	 * wakes up after the screen is gone.
	 */
	public Object notifyLock = new Object();	
	public AsyncTask pendingTask = null;	
	protected AsyncTask groupLoadTask = null;
	protected AsyncTask historyLoadTask = null;
	protected AsyncTask presenceLoadTask = null;	
	public Object messageLock = new Object();
	/**
	 * Set true by saveScrollState and reset to false in onDestroy.
	 */
	public boolean historyLoading = false;	
	public String lastMediaPath = null;
	public String lastRecordingPath = null;
	public Chronometer recordingTimer = null;
	/**
	 * Holds the empty string when nothing is playing; releasePlayer and pauseAudio both reset it
	 * to "".
	 */
	public String playingPath = "";	
	private ChatImageSpanWatcher selectionTracker = new ChatImageSpanWatcher();	
	private BroadcastReceiver itemAddedReceiver = new IMItemAddedReceiver(this);
	/**
	 * Starts true; playVideo sets it false only in its file-URI branch, and both RESULT_PLAY_VIDEO
	 * and onDestroy set it back to true.
	 */
	public AtomicBoolean videoPlayingFlag = new AtomicBoolean(true);
	public ChatGeocodeTask geolocTask = null;
	/**
	 * Maps a message's conversation id to the map task started for it; onDestroy cancels the
	 * running entries and clears the map. As a ConcurrentHashMap it rejects null keys, so a
	 * message without a conversation id throws when put here.
	 */
	public ConcurrentHashMap pendingTasks = new ConcurrentHashMap();
	/**
	 * Avatar edge length in pixels, read from the avatar_size dimension at the end of setupViews.
	 */
	public int avatarSize = 0;
	/**
	 * These receivers and list listeners are created with this activity at field initialisation;
	 * registerBroadcasts registers them and the static getters at the end of the class hand the
	 * list listeners out.
	 */
	private BroadcastReceiver localBroadcastReceiver = new AudioProgressReceiver(this);
	private BroadcastReceiver broadcastReceiver = new ImEventReceiver(this);
	private AdapterView.OnItemClickListener itemClickListener = new ImListClickListener(this);	
	private AdapterView.OnItemLongClickListener itemLongClickListener
		= new ImListLongClickListener(this);
	private View.OnLongClickListener messageLongClickListener
		= new ChatLongClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		appContext  = this;		
		// setupViews must run first, because setupMediaButtons sets listeners on header icons it
		// finds and the tasks started below update those views.
		setupViews();
		initMessageStore();	
		setupMediaButtons();
		// Registered with the activity context, so the ChatItemAddedEvent broadcast that
		// notifyItemAdded sends reaches it; onDestroy unregisters it in its own try block.
		registerReceiver(itemAddedReceiver, new IntentFilter(ChatItemAddedEvent));
		startPresenceLoad();		
		startHistoryLoad();
		registerBroadcasts();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getContactId read the new extras; currentBuddy is left
		// as it was, so onResume reloads it only if it is still null.
		setIntent(intent);
		startPresenceLoad();
		startHistoryLoad();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);	
		// Only the TRIM_MEMORY_BACKGROUND level empties the bitmap cache; other levels leave it as
		// it is.
		if(level == TRIM_MEMORY_BACKGROUND) {
			cacheManager.clearCache();
		 }
		
	}
	
	public void initMessageStore() {
		// Called from onCreate before any task starts; onTrimMemory and onDestroy clear this cache
		// but never replace it.
		cacheManager = new BitmapCache(BitmapCache.defaultCacheSize());
	}
	
	public void startPresenceLoad() {		
		// The task reference is kept so cancelPendingTasks can cancel it; a second call replaces
		// the reference without cancelling the earlier task.
		presenceLoadTask = new MessageOpenTask(this).execute();
	}
	
	public void startHistoryLoad() {
		historyLoadTask = new ScrollToHighItemTask(this).execute();
	}

	/**
	 * Refreshes contactId from the "contactId" extra whenever the intent has extras, and otherwise
	 * returns the cached value, which may be null. If there are extras but no such key,
	 * getStringExtra yields null and overwrites the cached id.
	 */
	public String getContactId() {		
		if (this.getIntent() != null) {
			if (getIntent().getExtras() != null)
				contactId = getIntent().getStringExtra("contactId");
		}
		return contactId;
	}
	
	@Override
	public void onBackPressed() {
		// A back press first closes the emoticon popup if it is open; only when it is closed does
		// the activity handle back normally.
		if (attachmentPopup.isShowing())			
			attachmentPopup.dismiss();
		else
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logScreen(this);		
		// The call screen is refreshed only when the client is connected and registered; the pjsua
		// native call is wrapped in a catch-all so a failure there cannot stop onResume.
		if (NetworkStateManager.isClientConnected() &&
				RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)) {
			try {
				if (pjsua.call_get_count() > 0 && CallManager.foregroundCall != null) 
					CallStateManager.updateScreen(CallManager.foregroundCall.getCallIndex());				
			}
			catch(Exception e) {
			}
			
		}	
		// The contact is looked up once and then kept until currentBuddy becomes null again.
		if (currentBuddy == null)
			loadCurrentContact();
		// Run on every resume, so group data is refreshed each time the screen returns.
		startGroupLoad();
		// onPause releases the player and sets it to null, so a new one is made here before any
		// audio method can touch it.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}				
		// Marks this chat as the one on screen while visible; onPause and onDestroy set it back to
		// null.
		ImManager.defaultSender = contactId;
		refreshHeader();
		// The send button turns on only at the REGISTERED_FULL phase with non-blank text; for
		// example input "   " trims to empty, so the button stays off and the mic shows instead.
		updateSendButton(RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL,
		TextUtils.isEmpty(messageInput.getText().toString().trim()));
		updateInteractionState();
	}
	
	@Override
	public void onClick(View btn) {

		// The send, attach and location branches first check BuddyManager.hasDisplayName; when it
		// is true they note which action was stopped and show the unblock prompt, and removeDialog
		// beforehand forces its text to be rebuilt with the current name.
		if (btn.getId() == ViewIds.send_button) {
			if (BuddyManager.hasDisplayName(contactId)) {				
				this.pendingSendBlocked = true;
				this.removeDialog(DIALOG_UNBLOCK_PROMPT);
				this.showDialog(DIALOG_UNBLOCK_PROMPT);
				return;
			}	
			sendTypedMessage();					
			// After a send the button is switched off and the mic is shown again until the next
			// keystroke, which turns them back through onTextChanged.
			sendButton.setEnabled(false);
			switchSendMicButton(false);	
		}	
		else if(btn.getId() == ViewIds.attach_toggle_button) {
			if (BuddyManager.hasDisplayName(contactId)) {				
				this.pendingMenuBlocked = true;
				this.removeDialog(DIALOG_UNBLOCK_PROMPT);
				this.showDialog(DIALOG_UNBLOCK_PROMPT);
				return;
			}
			// The attach button toggles the attachment grid; nothing happens while the activity is
			// finishing.
			if (!isFinishing()) {
				if (attachmentGrid.getVisibility() != View.VISIBLE)
					showAttachmentGrid();
				else
					hideAttachmentGrid();							
			}
		}	
		else if ((inviteButton != null && btn.getId() == inviteButton.getId())
				|| (inviteLabel != null && btn.getId() == inviteLabel.getId())) {
			this.removeDialog(DIALOG_INVITE_PROMPT);
			this.showDialog(DIALOG_INVITE_PROMPT);
		}
		else if ((addContactButton != null && btn.getId() == addContactButton.getId())
				|| (addContactLabel != null && btn.getId() == addContactLabel.getId())) {
			openAddContact();
		}	
        else if (btn.getId() == locationButton.getId()) {
        	if (BuddyManager.hasDisplayName(contactId)) {				
				this.pendingLocationBlocked = true;
				this.removeDialog(DIALOG_UNBLOCK_PROMPT);
				this.showDialog(DIALOG_UNBLOCK_PROMPT);
				return;
			}
        	startLocationPicker();		        		
		}		
        else if (btn.getId() == panelToggle.getId()) {
        	hidePanels();
        }
        else if (btn.getId() == clearHistoryButton.getId()) {
        	// hasMessages counts the session's participants, so the confirmation dialog appears
        	// only when at least one is present and the "no message selected" dialog appears
        	// otherwise.
        	if (!isFinishing()) {
        		if (hasMessages())
        			showDialog(DIALOG_CLEAR_HISTORY_PROMPT);
        		else
        			showDialog(DIALOG_NO_MESSAGE);
        	}
        }
        else if (btn.getId() == deleteAllButton.getId()) {	      	        	         
	        // Both controls stay disabled while the loop runs and are enabled again afterwards;
	        // the list is redrawn once at the end instead of once per deletion.
	        panelToggle.setEnabled(false);
	        clearHistoryButton.setEnabled(false);	        
	        Conversation session = ImManager.getSession(contactId);	        
	        // From the last message back, so that deleting one shifts none still to be deleted;
	        // each goes from the chat, the screen and the store, as a single delete does.
	        for (int i = session.getMessages().size() - 1; i >= 0; i--) {
	        	ChatMessage item = (ChatMessage) session.getMessages().get(i);	        	
	        	session.deleteItem(item.getConversationId());
	        	ImManager.sessions.put(contactId, session);	        	
	        	// The store key is "im_" + account + "_" + the contact with its domain stripped,
	        	// the same format used by isHistoryStored and saveHistory, so all three touch the
	        	// same stored history.
	        	ImHistoryStore.deleteHistory("im_" + AccountManager.registeredAccount + "_"
	        			+ BuddyManager.stripDomain(contactId), item.getConversationId());
	        	messageAdapter.removeItem(item);
	        }	        	        	                  
	        this.messageAdapter.notifyDataSetChanged();
	        panelToggle.setEnabled(true);
	        clearHistoryButton.setEnabled(true);
        }
        else if(btn.getId() == closeButton.getId()) {
        	finish();
        }
        else if(btn.getId() == settingsButton.getId()) {
        	Intent openSettings = new Intent(this, IMSettingsActivity.class);
        	// isGroupChat is always passed as true here; a RESULT_OK from the settings screen
        	// finishes this activity in onActivityResult.
        	openSettings.putExtra("isGroupChat", true);
        	openSettings.putExtra("contactId", getContactId());
        	startActivityForResult(openSettings, RESULT_SETTINGS);
        }
	}
	
	/**
	 * There are three outcomes: location is off, so the GPS dialog is shown; Play Services is not
	 * usable, so its own error dialog is shown; or the place picker starts for RESULT_GEOLOCATION.
	 */
	private void startLocationPicker() {
		if (MediaUtils.isLocationEnabled(this)) {
			int gmsType = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this); 
			if (gmsType != ConnectionResult.SUCCESS) {						
				// The error dialog is shown with request code -1, so its outcome is not routed
				// into onActivityResult here.
				GooglePlayServicesUtil.getErrorDialog(gmsType, IMActivity.this, -1).show();
			}
			else {
				startActivityForResult(new Intent(appContext,
						SelectGeoloc.class), RESULT_GEOLOCATION);
			}
		}
		else {
			removeDialog(DIALOG_GPS_ENABLE);
			showDialog(DIALOG_GPS_ENABLE);
		}
	}

	/**
	 * Opens the location settings screen if any app can handle it, and otherwise the general
	 * settings screen; if neither resolves nothing is opened and no message is shown.
	 */
	private void openLocationSettings() {
		try { 
			Intent callGPSSettingIntent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
			// NEW_TASK opens the settings screen in its own task.
			callGPSSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			if(callGPSSettingIntent.resolveActivity(getPackageManager())!=null)
			   	startActivity(callGPSSettingIntent);
			else{ 
				//fallback to activity settings 
	            Intent callSettings = new Intent(android.provider.Settings.ACTION_SETTINGS); 
	            if(callSettings.resolveActivity(getPackageManager())!=null)
	           		startActivity(callSettings); 
			}
		} catch (ActivityNotFoundException e) { 
			e.printStackTrace();
		} 
		
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		
		// The attachment labels are re-read from resources on a configuration change, but only
		// when appLanguage2 is "tj"; in all other cases the grid keeps its adapter.
		if (attachmentGrid != null && AppConfig.appLanguage2 != null) {
			if ("tj".equals(AppConfig.appLanguage2)) {
				attachmentGrid.setAdapter(new IconTextAdapter(this, getResources().getStringArray(ArrayIds.attachment_options)));
			}
		}
	    super.onConfigurationChanged(newConfig); 
	}	
	
	private void startCallFromIntent(int callType) {
		// Starts as the empty string, so with no extras an empty id goes on to dispatchCallAction.
		String contact_id = "";
		
		if (this.getIntent().getExtras() != null)
			contact_id = getIntent().getStringExtra("contactId");		
		AppLog.w("makeCallAction" , contact_id);			
		dispatchCallAction(callType, contact_id);	
	}
	
	/**
	 * Keeps only the user part of the id: after stripSipPrefix, "123@host" splits into ["123",
	 * "host"] and becomes "123". Audio calls then wrap it with buildSipUri, video calls pass it
	 * bare, and any other callType does nothing.
	 */
	private void dispatchCallAction(int callType, String contact_id) {
		if (contact_id != null && !contact_id.isEmpty()) {
			String[] contact_parts = Utils.stripSipPrefix(contact_id).split("@");
			// The length check matters: "@".split("@") yields an empty array, in which case the id
			// is kept as given.
			if (contact_parts.length > 0) {				
				contact_id = contact_parts[0];					
			}			
		}
		switch(callType) {
			case AUDIO_CALL:
				sendChatMessage(Utils.buildSipUri(contact_id), false);	
				break;			
			case VIDEO_CALL:
				// A bare empty id reaches sendChatMessage, which shows DIALOG_EMPTY_MESSAGE
				// instead of calling.
				sendChatMessage(contact_id, true);	
				break;			
			default:
				break;
		}
	}	
	
	/**
	 * Used for the picked-contact call path and by startCallActionForOf; it only adds a log line
	 * before the shared dispatch.
	 */
	private void dispatchCallActionLogged(int callType, String contact_id) {
		AppLog.w("makeCallAction" , contact_id);
		dispatchCallAction(callType, contact_id);
	}
	
	/**
	 * Picks the send path from the MIME type guessed from the file name: null shows an
	 * "unsupported" toast, images build their thumbnail on a new thread, videos go to
	 * sendVideoFile, and other types are sent as video only when the type contains "mp4". Every
	 * other type, and an empty path, does nothing. originalItem must be null or a
	 * ThumbnailImageMessage for the video paths because of the cast.
	 */
	public void sendMediaFile(String filePath, FileTransfer originalItem, boolean useQualityLimit) throws IOException {					

		if (!TextUtils.isEmpty(filePath)) {			
			String storeFileName = MediaUtils.getFileName(filePath);			
			String contentType = MediaUtils.getMimeType(storeFileName);
			AppLog.i("Test", ">> Test video send fail 2: " + storeFileName);	
			if (contentType == null) {
				Toast.makeText(this, getString(StringIds.unsupported_file_type), Toast.LENGTH_SHORT).show();
			}
			else {
				if (MediaUtils.isImageType(contentType)) {
					// Thumbnail decoding runs on its own thread so the UI thread is not blocked.
					new Thread(new ThumbnailRunnable(this, filePath,
							storeFileName, contentType, originalItem)).start();
				}
				else if (MediaUtils.isVideoType(contentType)) {
					sendVideoFile(filePath, (ThumbnailImageMessage)originalItem, useQualityLimit);
				}	
				else {
					if(contentType != null && contentType.toLowerCase().contains("mp4")) {
						sendVideoFile(filePath, (ThumbnailImageMessage)originalItem, useQualityLimit);
					}
				}
			}		
		}
	}			
	
	/**
	 * Builds a MINI_KIND thumbnail, compresses it as JPEG at quality 70 and hands the thumbnail
	 * bytes plus the File to storeVideoMessage. If no thumbnail can be made, or the file is gone,
	 * nothing is sent and no message is shown.
	 */
	private void sendVideoFile(String filePath, ThumbnailImageMessage originalItem, boolean useQualityLimit) throws IOException {

		if (!TextUtils.isEmpty(filePath)) {
			String storeFileName = MediaUtils.getFileName(filePath);
			String contentType = MediaUtils.getMimeType(storeFileName);
			
			// Any type containing "mp4", such as "audio/mp4", is sent as "video/mp4".
			if(contentType != null && contentType.contains("mp4")) {
				contentType = "video/mp4";
			}			
			Bitmap imageBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
			if (imageBitmap != null) {
				ByteArrayOutputStream blob = new ByteArrayOutputStream();
				imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, blob);
				byte[] blobImgData = blob.toByteArray(); 
				File originalFile = new File(filePath);	
				if (originalFile.exists())  {				
					storeVideoMessage(filePath, contentType, storeFileName, originalFile, blobImgData, originalFile.length(), originalItem, useQualityLimit);				
				}
				// The stream is closed only after storeVideoMessage returns; closing a
				// ByteArrayOutputStream has no effect on the bytes already taken.
				blob.close();
			}
		}
	}
	
	private void startPickContact(int callType) {
		// The picker gets the chat id and the call type; RESULT_IM_CALL_SELECT reads the callType
		// and contactUri extras back from the result.
		Intent selectIntent = new Intent(this, GroupIMSelectContactActivity.class);
		selectIntent.putExtra("contactId", this.getContactId());
		selectIntent.putExtra("callType", callType);
		selectIntent.setAction(Intent.ACTION_PICK);
		startActivityForResult(selectIntent, RESULT_IM_CALL_SELECT);
	}	

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_MEDIA_DOWNLOAD_ERROR:
			String mediaDownloadErrorMsg = getString(StringIds.media_download_error);
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, mediaDownloadErrorMsg);
			}
			else {
				dialog = DialogFactory.createMessageDialog(this, mediaDownloadErrorMsg);
			}
			break;
		case DIALOG_OPTION_SAVE:
			String saveChatMsg = getString(StringIds.save_chat_message);
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, saveChatMsg);
			}
			else {
				dialog = DialogFactory.createMessageDialog(this, saveChatMsg);
			}
			break;																					
		case DIALOG_OPTION_SAVE_EXISTING:
			// Yes resets and No only dismisses; the builder variant cannot be cancelled, so one of
			// the two buttons must be pressed.
			String existingItemMsg = getString(StringIds.save_chat_existing_prompt);
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, AppConfig.appTitle, existingItemMsg);				
				((MessageDialog)dialog).addButton(getString(StringIds.yes))
				.setOnClickListener(new DismissAndResetListener(this, dialog));
				((MessageDialog)dialog).addButton(getString(StringIds.no))
				.setOnClickListener(new DismissListener(this, dialog));
			}
			else {
				AlertDialog.Builder promptExistingBuilder = new AlertDialog.Builder(this);
				promptExistingBuilder.setTitle(AppConfig.appTitle)
				  .setIcon(AppConfig.defaultAvatar)
				  .setMessage(existingItemMsg)
				  .setCancelable(false)
		          .setNegativeButton(StringIds.no, new IgnoreListener(this))
		          .setPositiveButton(StringIds.yes, new ResetListener(this));
				dialog = promptExistingBuilder.create();	
			}			
			break;		
		case DIALOG_ARCHIVE_PROMPT:
			// Uses the clear-history prompt text; the confirm listeners archive the conversation
			// and cancel closes the prompt.
			String deleteHistoryMsg = getString(StringIds.clear_history_prompt);
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, AppConfig.appTitle, deleteHistoryMsg);
				((MessageDialog)dialog).addButton(getString(StringIds.confirm))
				.setOnClickListener(new ArchiveConversationListener(this));

				((MessageDialog)dialog).addButton(getString(StringIds.cancel))
				.setOnClickListener(new CloseViewListener(this));
			}
			else {
				AlertDialog.Builder promptDeleteBuilder = new AlertDialog.Builder(this);
				promptDeleteBuilder.setTitle(AppConfig.appTitle)
				  .setIcon(AppConfig.defaultAvatar)
				  .setMessage(deleteHistoryMsg)
				  .setCancelable(false)
		          .setNegativeButton(StringIds.cancel, new CancelArchiveListener(this))
		          .setPositiveButton(StringIds.confirm, new ArchiveConversationDialogListener(this));
				dialog = promptDeleteBuilder.create();				
			}
			break;
		case DIALOG_MEDIA_OPTIONS:
			String[] mediaOptions;
			// Copy is offered only when selectedMessage is none of FileTransfer, AudioMessage or
			// LocationMessage; selectedMessage must be set before this id is shown, and a null one
			// fails all three instanceof tests and gets the three-item list.
			if (!(selectedMessage instanceof FileTransfer) && !(selectedMessage instanceof AudioMessage)
					&& !(selectedMessage instanceof LocationMessage)) {
				mediaOptions = new String[] { getString(StringIds.option_copy),
						getString(StringIds.option_forward), getString(StringIds.option_delete) };
			}
			else {
				mediaOptions = new String[] { getString(StringIds.option_forward),
						getString(StringIds.option_delete) };
			}
			AlertDialog.Builder mediaOptionsBuilder = new AlertDialog.Builder(this);
			// The listener receives the same array so it can map the tapped position back to its
			// label.
			mediaOptionsBuilder.setItems(mediaOptions, new MessageOptionsListener(this, mediaOptions));
			dialog = mediaOptionsBuilder.create();
			break;
		case DIALOG_MEDIA_LONG_OPTIONS:
			String[] longOptions;
			// Text incoming gives delete; text outgoing gives forward, copy, resend, delete; other
			// incoming gives delete; other outgoing gives forward, resend, delete. getDirection is
			// called on selectedMessage here, so it must not be null.
			if (!(selectedMessage instanceof FileTransfer) && !(selectedMessage instanceof AudioMessage)
					&& !(selectedMessage instanceof LocationMessage)) {
				if (selectedMessage.getDirection() == Direction.INCOMING) {
					longOptions = new String[] { getString(StringIds.option_delete) };
				}
				else {
					longOptions = new String[] { getString(StringIds.option_forward),
							getString(StringIds.option_copy), getString(StringIds.option_resend),
							getString(StringIds.option_delete) };
				}
			}
			else if (selectedMessage.getDirection() == Direction.INCOMING) {
				longOptions = new String[] { getString(StringIds.option_delete) };
			}
			else {
				longOptions = new String[] { getString(StringIds.option_forward),
						getString(StringIds.option_resend), getString(StringIds.option_delete) };
			}
			AlertDialog.Builder longOptionsBuilder = new AlertDialog.Builder(this);
			longOptionsBuilder.setItems(longOptions, new MessageMenuListener(this, longOptions));
			dialog = longOptionsBuilder.create();
			break;
		case DIALOG_MESSAGE_PASTE:
			// A single Paste entry; PasteListener gets the array to map the tap.
			String[] pasteOptions = { getString(StringIds.option_paste) };
			AlertDialog.Builder pasteBuilder = new AlertDialog.Builder(this);
			pasteBuilder.setItems(pasteOptions, new PasteListener(this, pasteOptions));
			dialog = pasteBuilder.create();
			break;
		case DIALOG_AUDIO_ERROR:
			String audioErrorMsg = getString(StringIds.audio_error);
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, audioErrorMsg);
			}
			else {
				dialog = DialogFactory.createMessageDialog(this, audioErrorMsg);
			}
			break;
		case DIALOG_AUDIO_STOP_WARNING:
			String audioStopMsg = getString(StringIds.audio_stop_warning);
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, audioStopMsg);
			}
			else {
				dialog = DialogFactory.createMessageDialog(this, audioStopMsg);
			}
			break;
		case DIALOG_AUDIO_RESTART_WARNING:
			String audioRestartMsg = getString(StringIds.audio_restart_warning);
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, audioRestartMsg);
			}
			else {
				dialog = DialogFactory.createMessageDialog(this, audioRestartMsg);
			}
			break;
		case DIALOG_VIDEO_SIZE_WARNING:
			String videoSizeMsg = getString(StringIds.video_size_warning);
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, videoSizeMsg);
			}
			else {
				dialog = DialogFactory.createMessageDialog(this, videoSizeMsg);
			}
			break;
		case DIALOG_OPTION_CHAT:
			// Both call dialogs list audio then video in that order, so a tap at position 0 means
			// audio and 1 means video in the listeners.
			ArrayList<String> optionList = new ArrayList();
			optionList.add(getResources().getString(StringIds.option_audio_call));
			optionList.add(getResources().getString(StringIds.option_video_call));
			final CharSequence[] options = (CharSequence[]) optionList.toArray(new CharSequence[optionList.size()]);
			if (AppConfig.useCustomDialog) {
				// The custom variant removes the default Yes button, adds the call list and a No
				// button, and can be dismissed by touching outside.
				dialog = new MessageDialog(this, "");
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				((MessageDialog)dialog).removeButton(getString(StringIds.yes));
			
				((MessageDialog)dialog).addList(options).setOnItemClickListener(
						new IMItemSelectListener(this));
				
				((MessageDialog)dialog).addButton(
						getString(StringIds.no)).setOnClickListener(
								new IMCloseDialogClickListener(this));					
			}
			else {
				AlertDialog.Builder optionsBuilder = new AlertDialog.Builder(this);
				optionsBuilder.setCancelable(true)
						.setItems(options, new IMItemDialogListener(this))
						.setNegativeButton(StringIds.no, new IMCloseDialogListener(this));
				dialog = optionsBuilder.create();
			}
			break;
		case DIALOG_EMPTY_MESSAGE:
			String emptyMsg = getString(StringIds.empty_number);
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, emptyMsg);
			}
			else {
				dialog = DialogFactory.createMessageDialog(this, emptyMsg);
			}
			break;
		case DIALOG_INVITE_PROMPT:
			String getInviteStr = getString(StringIds.invite_prompt);
			String formatted;			
			// The name is the phone contact's display name, or else the part of contactId before
			// "@"; for example "123@host" gives "123".
			if (currentBuddy != null) {
				formatted = String.format(getInviteStr, currentBuddy.getContact().getDisplayName());
			}
			else {
				String buddyStr = contactId;
				if (contactId.contains("@")) {					
					buddyStr = contactId.split("@")[0];
				}
				formatted = String.format(getInviteStr, buddyStr);
			}			

			String sendInviteMsg = formatted;
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, AppConfig.appTitle, sendInviteMsg);
				((MessageDialog)dialog).addButton(getString(StringIds.yes))
				.setOnClickListener(new ProgressClickListener(this, dialog));
				((MessageDialog)dialog).addButton(getString(StringIds.no))
				.setOnClickListener(new DismissClickListener3(this, dialog));
			}
			else {
				AlertDialog.Builder promptInviteBuilder = new AlertDialog.Builder(this);
				promptInviteBuilder.setTitle(AppConfig.appTitle)
				  .setIcon(AppConfig.defaultAvatar)
				  .setMessage(sendInviteMsg)
				  .setCancelable(false)
		          .setNegativeButton(StringIds.no, new NoOpDialogListener2(this))
		          .setPositiveButton(StringIds.yes, new ProgressDialogOkListener(this));
				dialog = promptInviteBuilder.create();				
			}
			break;
		case DIALOG_BLOCK_PROMPT:			
			// Built like the invite prompt, with the block text and the same name rule.
			String getBlockStr = getString(StringIds.block_prompt);	
			String blockFormatted;
			if (currentBuddy != null) {
				blockFormatted = String.format(getBlockStr, currentBuddy.getContact().getDisplayName());
			}
			else {
				String blockBuddyStr = contactId;
				if (contactId.contains("@")) {					
					blockBuddyStr = contactId.split("@")[0];
				}
				blockFormatted = String.format(getBlockStr, blockBuddyStr);
			}

			String blockContactMsg = blockFormatted;
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, AppConfig.appTitle, blockContactMsg);
				((MessageDialog)dialog).addButton(getString(StringIds.yes))
				.setOnClickListener(new ProgressAsyncClickListener(this, dialog));
				((MessageDialog)dialog).addButton(getString(StringIds.no))
				.setOnClickListener(new DismissOnlyClickListener(this, dialog));
			}
			else {
				AlertDialog.Builder promptBlockBuilder = new AlertDialog.Builder(this);
				promptBlockBuilder.setTitle(AppConfig.appTitle)
				  .setIcon(AppConfig.defaultAvatar)
				  .setMessage(blockContactMsg)
				  .setCancelable(false)
		          .setNegativeButton(StringIds.no, new NoOpCancelListener2(this))
		          .setPositiveButton(StringIds.yes, new ProgressDialogRetryListener(this));
				dialog = promptBlockBuilder.create();				
			}
			break;
		case DIALOG_UNBLOCK_PROMPT:			

			String getUnblockStr = getString(StringIds.unblock_prompt);
			String unblockFormatted;			
			if (currentBuddy != null) {
				String buddyName = currentBuddy.getContact().getDisplayName();	
				// The unblock text takes the name three times and is parsed as HTML, so the string
				// resource may carry markup.
				unblockFormatted = String.format(getUnblockStr, buddyName, buddyName, buddyName);
			}
			else {
				String buddyStr = contactId;
				if (buddyStr.contains("@")) {					
					buddyStr = buddyStr.split("@")[0];
				}
				unblockFormatted = String.format(getUnblockStr, buddyStr, buddyStr, buddyStr);
			}			

			Spanned unblockContactMsg = Html.fromHtml(unblockFormatted);
			if (AppConfig.useCustomDialog) {				
				dialog = new MessageDialog(this, AppConfig.appTitle, unblockContactMsg);		
				((MessageDialog)dialog).addButton(getString(StringIds.confirm)).setOnClickListener(
						new ProgressOnlyClickListener(this, dialog));
				((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(
						new HideAndDismissClickListener(this, dialog));
			}
			else {
				AlertDialog.Builder promptUnblockBuilder = new AlertDialog.Builder(this);
				promptUnblockBuilder.setTitle(AppConfig.appTitle)
				  .setIcon(AppConfig.defaultAvatar)
				  .setMessage(unblockContactMsg)
				  .setCancelable(false)				  
		          .setNegativeButton(StringIds.cancel, new CloseDialogListener2(this))
		          .setPositiveButton(StringIds.confirm, new ClearChatListener(this));
				dialog = promptUnblockBuilder.create();				
			}
			break;
		case DIALOG_CLEAR_HISTORY_PROMPT:		
			// Always a MessageDialog, whatever useCustomDialog says, and it can be cancelled with
			// back.
			String clearHistoryMsg = getString(StringIds.delete_chosen_messages_prompt);
			dialog = new MessageDialog(this, AppConfig.appTitle, clearHistoryMsg);		
			((MessageDialog)dialog).addButton(getString(StringIds.confirm)).setOnClickListener(
					new ExportClickListener(this, dialog));
			((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(
					new DialogDismissClickListener(this));
			dialog.setCancelable(true);			
			break;
		case DIALOG_GPS_ENABLE:
			// The settings button leads on to openLocationSettings through its listener; Not now
			// only dismisses.
			String enableGPSMsg = getString(StringIds.enable_gps_prompt);
			
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, AppConfig.appTitle, enableGPSMsg);				
				((MessageDialog)dialog).addButton(getString(StringIds.gps_settings))
				.setOnClickListener(new ChatClearDialogListener(this));				
				((MessageDialog)dialog).addButton(getString(StringIds.not_now))
				.setOnClickListener(new ChatCancelDialogListener(this));
			}
			else {
				AlertDialog.Builder enableGPSBuilder = new AlertDialog.Builder(this);
				enableGPSBuilder.setTitle(AppConfig.appTitle)
				  .setIcon(AppConfig.defaultAvatar)
				  .setMessage(enableGPSMsg)
				  .setCancelable(false)
		          .setNegativeButton(StringIds.not_now, new IMDismissListener(this))
		          .setPositiveButton(StringIds.gps_settings, new IMConfirmListener(this));
				dialog = enableGPSBuilder.create();				
			}
			break;
		case DIALOG_NO_MESSAGE:		
			// Always a MessageDialog with one Close button.
			String noMessageMsg = getString(StringIds.no_message_selected);
			dialog = new MessageDialog(this, AppConfig.appTitle, noMessageMsg);		
			((MessageDialog)dialog).addButton(getString(StringIds.close)).setOnClickListener(
					new ChatDialogDismissListener(this));
			dialog.setCancelable(true);			
			break;
		case DIALOG_OPTION_ADDRESSEE:
			// Offers the same two call types as DIALOG_OPTION_CHAT but with different listeners,
			// used after a contact is picked.
			ArrayList<String> addrList = new ArrayList();
			addrList.add(getResources().getString(StringIds.option_audio_call));
			addrList.add(getResources().getString(StringIds.option_video_call));
			final CharSequence[] addr = (CharSequence[]) addrList.toArray(new CharSequence[addrList.size()]);
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, "");
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				((MessageDialog)dialog).removeButton(getString(StringIds.yes));
			
				((MessageDialog)dialog).addList(addr).setOnItemClickListener(
						new IMOptionSelectListener(this));
				
				((MessageDialog)dialog).addButton(
						getString(StringIds.no)).setOnClickListener(
								new IMRemoveDialogClickListener(this));					
			}
			else {
				AlertDialog.Builder addrBuilder = new AlertDialog.Builder(this);
				addrBuilder.setCancelable(true)
						.setItems(addr, new IMOptionDialogListener(this))
						.setNegativeButton(StringIds.no, new IMRemoveDialogListener(this));
				dialog = addrBuilder.create();
			}
			break;
		case DIALOG_PROFILE_UPDATE_PROMPT:
			// Needs pendingResultIntent set by RESULT_IM_CALL_SELECT; a missing callType extra
			// defaults to AUDIO_CALL.
			int callTypeProfile = pendingResultIntent.getIntExtra("callType", AUDIO_CALL);
			String contactUri = pendingResultIntent.getStringExtra("contactUri");			
			// Name rule: the phone contact's name, else the buddy profile name; for an unknown
			// buddy with "@" the user part with "<sip:" removed, so "<sip:123@host>" gives "123";
			// otherwise BuddyManager's display name.
			Buddy buddy = (Buddy) BuddyManager.buddies.get(contactUri);	
			String displayName = "";
			if (buddy != null) {
				Contact phoneEntry = buddy.getContact();
				if (phoneEntry != null) {
					displayName = phoneEntry.getDisplayName();
				}
				else {
					displayName = buddy.getProfile().getName();
				}
			}
			else {
				if (contactUri.contains("@")) {	
					displayName = contactUri.split("@")[0].replaceAll("<sip:", "");
				}
				else
					displayName = BuddyManager.getBuddyDisplayName(contactUri);				
			}	
			
			String detailsMsg = getString(StringIds.unblock_prompt);	

			Spanned currentIdMsg = Html.fromHtml(String.format(detailsMsg, displayName, displayName, displayName));
			if (AppConfig.useCustomDialog) {
				dialog = new MessageDialog(this, AppConfig.appTitle, currentIdMsg);				
				((MessageDialog)dialog).addButton(getString(StringIds.confirm))
				.setOnClickListener(new DeleteMessageListener(this, dialog, callTypeProfile, contactUri));
				((MessageDialog)dialog).addButton(getString(StringIds.cancel))
				.setOnClickListener(new DismissAndRunListener(this, dialog));
			}
			else {
				AlertDialog.Builder existingDialogBuilder = new AlertDialog.Builder(this);
				existingDialogBuilder.setTitle(AppConfig.appTitle)
				  .setIcon(AppConfig.defaultAvatar)
				  .setMessage(currentIdMsg)
				  .setCancelable(false)
		          .setNegativeButton(StringIds.cancel, new DismissCloseListener(this))
		          .setPositiveButton(StringIds.confirm, new RetryMessageListener(this, callTypeProfile, contactUri));
				dialog = existingDialogBuilder.create();
			}
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Positions 0, 1 and 2 follow the order values set in onCreateOptionsMenu: save, info,
		// delete. Item 2 is hidden whether or not the list has rows.
		if (messageList.getAdapter().getCount() > 0) {
			menu.getItem(2).setVisible(false);
		}
		else {
			menu.getItem(2).setVisible(false);
		}

		// Save is shown only when a stored history exists for this chat, and info is hidden in
		// both cases.
		if (isHistoryStored()) {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(false);
		}
		else {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		}

		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each id doubles as its order value, so menu positions match the ids that
		// onPrepareOptionsMenu indexes by.
		menu.add(0, MENU_SAVE_CHAT_ID, MENU_SAVE_CHAT_ID, StringIds.menu_save_chat).setIcon(DrawableRes.ic_menu_save);
		menu.add(0, MENU_CHAT_INFO_ID, MENU_CHAT_INFO_ID, StringIds.menu_chat_info).setIcon(DrawableRes.ic_menu_info);
		menu.add(0, MENU_DELETE_CHAT_ID, MENU_DELETE_CHAT_ID, StringIds.menu_delete_chat).setIcon(DrawableRes.ic_menu_delete);			
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;

		switch (item.getItemId()) {
		// Delete drops the chat background and closes the screen; info is consumed without action.
		case MENU_DELETE_CHAT_ID:			
			deleteChatAndFinish();
			break;
		case MENU_CHAT_INFO_ID:
			break;

		case MENU_SAVE_CHAT_ID:
			// When a stored history already exists the prompt asks whether to replace it;
			// otherwise a plain message dialog is shown.
			if (isHistoryStored()) {
				if (!isFinishing()) {
					this.removeDialog(DIALOG_OPTION_SAVE_EXISTING);
					this.showDialog(DIALOG_OPTION_SAVE_EXISTING);
				}
			}
			else {
				if (!isFinishing()) {
					this.removeDialog(DIALOG_OPTION_SAVE);
					this.showDialog(DIALOG_OPTION_SAVE);
				}
			}
			break;
		default:
			returnVal = false;  
			break;
		}		

		return returnVal;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops and frees the player so audio does not go on after the screen leaves; onResume
		// makes a new one.
		releasePlayer();
		ImManager.defaultSender = null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Subscribes to presence for every group member, or for the one contact in a direct chat; a
	 * group session that is missing or not a ChatSession subscribes nobody.
	 */
	private void cancelPendingMessages() {
		if (isGroupChat()) {				
			Conversation conversation = (Conversation)ImManager.sessions.get(contactId);
			if (conversation != null) {
				if (conversation instanceof ChatSession) {
					ChatSession session = (ChatSession)conversation;
					// A cloned list is iterated so changes to the member list during the loop
					// cannot disturb it.
					List<String> members = (List<String>)session.getMembers().clone();
					for (String address: members) {					
						BuddyManager.subscribePresence(address);
					}	
				}	
			}	
		}
		else {			
			BuddyManager.subscribePresence(getContactId());
		}		
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The keyboard is hidden before the idle timeout is scheduled.
		hideKeyboardForFocus();
		MyApplication.scheduleIdleTimeout(this);
	}
	
	/**
	 * Falls back to the message field when nothing has focus, so a window token is always
	 * available for hiding the keyboard.
	 */
	private void hideKeyboardForFocus() {
		View view = getCurrentFocus();
		if (view == null) {
			view = messageInput;
		}	
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);			
	}		
	
	@Override    
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override    
	protected void onDestroy() {
	    super.onDestroy();	
	    
	    // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
	    // call has its own catch and the cleanup below still runs.
	    try {
		    unregisterReceiver(itemAddedReceiver);	
	    }
	    catch(Exception e) {
	    }
	    
        try {
	    	unregisterBroadcasts();

        	if(sendingDialog != null) {
        		sendingDialog.dismiss();
        	}

        	if(loadingDialog != null) {
    			loadingDialog.dismiss();
        	 }

        	// Only tasks in RUNNING state are cancelled; cancel(false) lets doInBackground finish
        	// but makes AsyncTask call onCancelled instead of onPostExecute.
        	if(pendingTasks != null) {
        		Collection tasks = pendingTasks.values();
        		Iterator taskIterator = tasks.iterator();      
        		while(taskIterator.hasNext()) {
        			AsyncTask task = (AsyncTask)taskIterator.next();
       
    	        	if(task.getStatus() == AsyncTask.Status.RUNNING) {
    	        		task.cancel(false);
    	        	}
        		}

            	pendingTasks.clear();
        	}

        	if(cacheManager != null) {
        		cacheManager.clearCache();
        	}

            if(toast != null) {
            	toast.cancel();
            }

        } catch(Exception e) {
        	e.printStackTrace();
        }

	    // Runs outside the try block above, so it happens even if the earlier cleanup throws.
	    cancelPendingTasks();            
	    
		// Drops queued messages on both handlers so none are handled after destruction; only what
		// 0 and HANDLER_INTENT_SERVICE are removed.
		if (delayHandler != null) {
			delayHandler.removeMessages(0);
		}		

		if (messageHandler != null) {
			messageHandler.removeMessages(HANDLER_INTENT_SERVICE);
		}

		if (messageLock != null) {
			// notifyAll must be called while holding the monitor, or it throws
			// IllegalMonitorStateException.
			synchronized (messageLock) {
				messageLock.notifyAll();
			}
		}

		if (notifyLock != null) {
			synchronized (notifyLock) {
				notifyLock.notifyAll();
			}
		}	
		
		historyLoading = false;		
		this.historyCleared = false;
		// Clears this chat's participant set so the selection does not carry over to the next time
		// the chat opens.
		Conversation session = ImManager.getSession(contactId);
		if (session != null) {
			session.clearParticipants();
		}
		
		videoPlayingFlag.set(true);
		ImManager.defaultSender = null;
		// Runs last, after cleanup, so an active call screen is brought back once this chat has
		// closed.
		MyApplication.bringInCallToFront(this);
	}
	
	/**
	 * Each of the five tasks is cancelled only if RUNNING, without interrupting its thread; a task
	 * still PENDING in the queue is not cancelled and runs later.
	 */
	private void cancelPendingTasks() {
        if (pendingTask != null) {
        	if(pendingTask.getStatus() == AsyncTask.Status.RUNNING) {
        		pendingTask.cancel(false);
        	}
        	
        }
        
        if (groupLoadTask != null) { 
        	if (groupLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
        		groupLoadTask.cancel(false);
        	}	
        	
        }
        
        if (geolocTask != null) { 
        	if (geolocTask.getStatus() == AsyncTask.Status.RUNNING) {
        		geolocTask.cancel(false);
        	}	
        	
        }    
        
        if (historyLoadTask != null) {
        	if (historyLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
        		historyLoadTask.cancel(false);
        	}	
        	
        }
        
        if (presenceLoadTask != null) {
        	if (presenceLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
        		presenceLoadTask.cancel(false);
        	}	
        	
        }        
	}
	
	/**
	 * broadcastReceiver is registered both with the context and with LocalBroadcastManager, so it
	 * is removed from both. All three calls share one try block, so a throw from the first skips
	 * the other two.
	 */
	protected void unregisterBroadcasts() {
		try {
			unregisterReceiver(broadcastReceiver);
		    LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
		    LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private void setupViews() {		
		// The handlers are created before any view so callbacks set up below can post to them at
		// once.
		delayHandler = new Handler(getMainLooper(), new ProgressHandler(this));
		uiHandler 	 = new Handler();
		playbackHandler = new Handler();		
		messageHandler 	= new Handler(Looper.getMainLooper(), new AudioFileHandler(this));
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activity_im);			
		// The anchor must be found before setupAttachmentPopup, which builds the popup on it.
		popupAnchor = findViewById(ViewIds.popup_anchor);		
        setupAttachmentPopup();
		avatarImage  = (ImageView) findViewById(ViewIds.avatar_image);		
		messageList  = (ListView) 	  findViewById(ViewIds.message_list);
		attachmentGrid = (GridView) findViewById(ViewIds.attachment_grid);
		attachmentGrid.setAdapter(new IconTextAdapter(this, getResources().getStringArray(ArrayIds.attachment_options)));
		// The grid starts hidden; the attach button and showAttachmentGrid reveal it.
		attachmentGrid.setVisibility(View.GONE);		
		
		attachmentGrid.setOnItemClickListener(new AttachmentItemClickListener(this));
		
		sendButton = (ImageView) findViewById(ViewIds.send_button);
		sendButton.setOnClickListener(this);
		// Send starts disabled and the mic is shown until text is typed.
		sendButton.setEnabled(false);
		
		idleBar = findViewById(ViewIds.idle_bar);
		idleBar.setVisibility(View.VISIBLE);
		
		recordingBar = findViewById(ViewIds.recording_bar);
		recordingBar.setVisibility(View.GONE);
		
		recordingTimeView = (TextView) findViewById(ViewIds.recording_time);
		recordingProgress = (ProgressBar) findViewById(ViewIds.recording_progress);
		
		recordButton = (ImageView) findViewById(ViewIds.record_button);
		recordButton.setOnClickListener(this);
		recordButton.setOnTouchListener(new ImTouchListener(this)); 
		switchSendMicButton(false);
		
		inputPanel	 	= (RelativeLayout) findViewById(ViewIds.input_panel);
		messageInput  	= (EditText) findViewById(ViewIds.message_input); 
		messageInput.addTextChangedListener(this);
		((SelectionObservingEditText)messageInput).setSelectionChangedListener(this.selectionTracker);
		messageInput.setOnFocusChangeListener(new ImFocusChangeListener(this));
		
		interactionStateView = (InteractionStateNotifierView) findViewById(ViewIds.interaction_state_view);
		
		messageInput.setOnClickListener(new ImRefreshClickListener(this));
		messageInput.setOnLongClickListener(new ImClipboardLongClickListener(this));

		contactPanel = (LinearLayout) findViewById(ViewIds.contact_panel);
		contactPanel.setVisibility(View.GONE);
		statusPanel = (RelativeLayout) findViewById(ViewIds.status_panel);
		statusPanel.setVisibility(View.GONE);
		panelToggle = (LinearLayout) findViewById(ViewIds.panel_toggle);		
		messageCountView = (TextView) findViewById(ViewIds.message_count);
		
		panelToggle.setOnClickListener(this);
		bottomPanel	 	= (RelativeLayout) findViewById(ViewIds.bottom_panel);
		bottomPanel.setVisibility(View.GONE);
		clearHistoryButton = (ImageView) findViewById(ViewIds.clear_history_button);
		deleteAllButton = (LinearLayout) findViewById(ViewIds.delete_all_button);
		clearHistoryButton.setOnClickListener(this);
		deleteAllButton.setOnClickListener(this);

		TextView textView = (TextView) statusPanel.findViewById(ViewIds.status_text);
		if (textView != null) {
			// appLanguage2 must be non-null here; the status text uses size 14 when it is "tj" and
			// 18 otherwise.
			textView.setTextSize(AppConfig.appLanguage2.toLowerCase().equals("tj")?14:18);			
		}
		
		groupPanel 		= (RelativeLayout) findViewById(ViewIds.group_panel);
		groupPanel.setVisibility(View.GONE);		
		
		contactNameView	 	= (TextView) findViewById(ViewIds.contact_name);
		inviteButton = findViewById(ViewIds.invite_button);
		inviteLabel = (TextView) findViewById(ViewIds.invite_label);
		inviteButton.setOnClickListener(this);
		inviteLabel.setOnClickListener(this);
		
		addContactButton = findViewById(ViewIds.add_contact_button);
		addContactLabel = (TextView) findViewById(ViewIds.add_contact_label);
		addContactButton.setOnClickListener(this);
		addContactLabel.setOnClickListener(this);

		typingView = (TextView) 	findViewById(ViewIds.typing_text);
		lastSeenView = (TextView) 	findViewById(ViewIds.last_seen_text);
		addContactIcon  = (ImageView) findViewById(ViewIds.add_contact_icon);
		audioCallIcon  = (ImageView) findViewById(ViewIds.audio_call_icon);
		videoCallIcon  = (ImageView) findViewById(ViewIds.video_call_icon);
		presenceView = (TextView) findViewById(ViewIds.presence_text);
		
		videoCallIcon.setVisibility(View.GONE);
		addContactIcon.setVisibility(View.GONE);		
		
		groupNameView	 	= (TextView) findViewById(ViewIds.group_name);		
		groupTypingView	 	= (TextView) findViewById(ViewIds.group_typing_text);					
		headerSubtitle	 	= (TextView) findViewById(ViewIds.header_subtitle);	
		settingsButton  = (ImageView) findViewById(ViewIds.settings_button);
		secondaryIcon  = (ImageView) findViewById(ViewIds.secondary_icon);
		groupParticipantsView = (TextView) findViewById(ViewIds.group_participants);
		groupParticipantsView.setVisibility(View.VISIBLE);
		closeButton = (ImageView) findViewById(ViewIds.close_button);
		
		closeButton.setOnClickListener(this);		
		settingsButton.setOnClickListener(this);
		
		// The contact panel and group panel are mutually exclusive at start;
		// updateHeaderVisibility later narrows the contact panel further.
		if (isGroupChat()) {
			contactPanel.setVisibility(View.GONE);
			groupPanel.setVisibility(View.VISIBLE);
		}
		else {
			contactPanel.setVisibility(View.VISIBLE);
			groupPanel.setVisibility(View.GONE);
		}	
		
		locationButton = (ImageView) findViewById(ViewIds.location_button);
		locationButton.setOnClickListener(this);

		attachToggleButton = (ImageView) findViewById(ViewIds.attach_toggle_button);
		attachToggleButton.setOnClickListener(this);
		avatarSize = getResources().getDimensionPixelSize(DimenRes.avatar_size);
	}
	
	/**
	 * Synchronized so two callers cannot both start a loader; a running one is cancelled with
	 * interruption before the new ImageLoadTask starts.
	 */
	private synchronized void startGroupLoad() {
		if (groupLoadTask != null && groupLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			groupLoadTask.cancel(true);
		}
		groupLoadTask = new ImageLoadTask(this).execute();
	}

	public void showAttachOptions() {
		// A list dialog with two choices, record and gallery, both handled by
		// ImOptionClickListener.
		MessageDialog dialog = new MessageDialog(this, this.getString(StringIds.attach_title), "");
		dialog.addList(new String[] { 
			this.getString(StringIds.attach_option_record), 
			this.getString(StringIds.attach_option_gallery)
		}).setOnItemClickListener(new ImOptionClickListener(this, dialog));
		
		dialog.setCancelable(true);
		dialog.show();
	}
	
	public void openVideoCapture() {
		Intent takeVideoIntent = new Intent(this, VideoCaptureActivity.class);	
		File file = null;

		if (Utils.isExternalStorageMounted()) { 
			// Names the file "MySampleVideo_<millis>_.mp4" on external storage, or a generated
			// ".mp4" name under the app's files directory when external storage is not mounted.
			videoFileName = MyVideoFilenamePrefix + String.valueOf(System.currentTimeMillis()) + "_.mp4";
			String parentDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tcell/Tcell Videos/";
			ImManager.ensureDirectoryExists(parentDir);
			file = new File(parentDir, videoFileName);
		}
		else {
			videoFileName = Utils.generateMediaFileName(MediaUtils.toExtension("mp4"));
			String parentDir = this.getFilesDir().getAbsolutePath() + "/Tcell/Tcell Videos/";
			ImManager.ensureDirectoryExists(parentDir);			
			file = new File(parentDir, videoFileName);
		}

        try {           
            // A MediaStore row is inserted with the target path and its Uri is passed as
            // EXTRA_OUTPUT, so the capture screen writes there; RESULT_VIDEO_CAPTURE then reads
            // the path back from the returned data Uri.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, "VideoTitle");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, file.getPath());

            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
           
            // EXTRA_VIDEO_QUALITY 1 asks for high quality; the capture starts only when an
            // activity can handle the intent.
            takeVideoIntent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
            if(takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            	startActivityForResult(takeVideoIntent, RESULT_VIDEO_CAPTURE);
            }
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
	}

	/**
	 * For a direct chat with a non-empty id, marks it as the shown sender and loads the buddy,
	 * clearing its pending-update flag; if the buddies map is null, currentBuddy keeps its old
	 * value. For a group, marks the session inactive.
	 */
	private void loadCurrentContact() {
		contactId = getContactId();
		if (!isGroupChat()) {
			if (contactId != null && !TextUtils.isEmpty(contactId)) {
				ImManager.defaultSender = contactId;
				if (BuddyManager.buddies != null) {
					if (BuddyManager.buddies.containsKey(contactId)) {
						currentBuddy = (Buddy) BuddyManager.buddies.get(contactId);
						// The same buddy object is put back under its key after the flag is
						// cleared.
						currentBuddy.setPendingUpdate(false);
						BuddyManager.buddies.put(contactId, currentBuddy);
					}
					else
						currentBuddy = null;				
				}
				updateHeaderVisibility();
			}
		}
		else {			
			ChatSession session = null;
			session = (ChatSession)ImManager.sessions.get(contactId);
			if (session != null) {				
				// An inactive session makes updatePresence show the participant list instead of
				// the typing view.
				session.setActive(false);				
				updateHeaderVisibility();
			}		
		}		
	}	
	
	void sendChatMessage(String buddyUri, boolean isVideoCall) {						
		// An empty uri shows DIALOG_EMPTY_MESSAGE unless the activity is finishing; otherwise the
		// call is handed to CallManager.makeCall, and its result is not used further.
		if (buddyUri.length() == 0) {
			if (!isFinishing()) {
				this.showDialog(DIALOG_EMPTY_MESSAGE);
			}
			return;
 		}								

		if (!CallManager.makeCall(buddyUri, this.appContext, isVideoCall)) {
			return;
		}								 		
	}
	
	private void setupMediaButtons() {			
		// Sets the header icon listeners and, if the history store is already loading, starts a
		// history load at once.
		emoticonHelper = EmoticonHelper.getInstance();
		addContactIcon.setOnClickListener(new ImSettingsClickListener(this));
		audioCallIcon.setOnClickListener(new ImAttachClickListener(this));
		videoCallIcon.setOnClickListener(new ImActionClickListener(this));
		
		AppLog.i("Test", ">> Test im history loaded x: " + ImHistoryStore.loading);
		if (ImHistoryStore.loading == true) {
			loadHistory();
		}	
	}
	
	private void openAddContact() {
		if (currentBuddy == null) {
			// Builds a number from the display name with dashes removed and a leading "+"; for
			// example "12-34-56" becomes "+123456". Nothing happens when a buddy is already
			// loaded.
			String contactNumber = "+" + BuddyManager.getBuddyDisplayName(contactId).replaceAll("-", "");
			if (!TextUtils.isEmpty(contactNumber)) {
				Intent pickContactIntent = new Intent(this, AddContactActivity.class);
				pickContactIntent.putExtra(AddContactActivity.phoneNumberExtra, contactNumber);
				startActivity(pickContactIntent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {					

		// A null result intent is only logged; each branch that reads data checks it or needs a
		// result code that normally comes with data.
		if (data == null) {
			logStatus("onActivityResult", "data null"); 
		}    

		switch(requestCode) { 
			case RESULT_PICK_CONTACT: 
	        {
	            if (resultCode == RESULT_OK) {
	                Uri contactData = data.getData();
	                if (contactData != null)
	        			new ChatUriLoadTask(this, null).execute(contactData);

	            }
	            else {
	            	Toast.makeText(this, "Android error occured during adding. Please try again...", Toast.LENGTH_LONG).show();
	            }

	            // Reset whether the pick succeeded or not.
	            ContactManager2.loading = false;
	        }
	        break;
			case RESULT_GEOLOCATION:
				 if (data != null) {
					 // The address list is copied into an array because the geocode task takes a
					 // varargs array; RejectedExecutionException is thrown when the executor
					 // cannot take the task.
					 ArrayList<String> address_lst = data.getStringArrayListExtra("geoloc"); 
					 String arr[] = new String[address_lst.size()];
					 for (int i = 0; i < address_lst.size(); i++) {
						try {
							arr[i] = address_lst.get(i);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					 }
					 
					 if (address_lst != null) {
						try {
							geolocTask = new ChatGeocodeTask(this,
									getApplicationContext());
							geolocTask.execute(arr);
						} catch (RejectedExecutionException e) {
							e.printStackTrace();
						}
					 }										
				 }
		            
		        break; 
			case RESULT_SETTINGS:			
				if (resultCode == RESULT_OK) {
					this.finish();
				}
				break;
			case RESULT_IM_CALL_SELECT:
				// The call-options dialog is removed first so it is rebuilt fresh next time.
				removeDialog(DIALOG_OPTION_ADDRESSEE);
				if (resultCode == RESULT_OK) {			
		            String uri = data.getStringExtra("contactUri");
					int callType = data.getIntExtra("callType", AUDIO_CALL);
		            	            
		            // When hasDisplayName is true the result is stashed and the profile prompt is
		            // shown; otherwise the call starts at once with the picked uri.
		            if (BuddyManager.hasDisplayName(uri)) {				
		    			this.pendingAddBlocked = true; 
		    			pendingResultIntent = data;
		    			removeDialog(DIALOG_PROFILE_UPDATE_PROMPT);
		    			showDialog(DIALOG_PROFILE_UPDATE_PROMPT);
		    			return;
		    		}	
		            else {
		            	pendingResultIntent = null;
		                dispatchCallActionLogged(callType, uri); 		    			
		            }
				}					
				break;
			case RESULT_PLAY_VIDEO:				
				// Back from the external player: the viewer opens at selectedVideo's position in
				// this chat, or a toast appears when there is no contact id or no activity
				// resolves the intent.
				videoPlayingFlag.set(true);
				contactId = getContactId();
				boolean withExtra = (contactId != null);
				if (withExtra) {
					Intent localIntent = new Intent(this, ShowMediaActivity.class);
					localIntent.putExtra("position", ImManager.findItemIndex(selectedVideo.getConversationId(), contactId));
					localIntent.putExtra("phoneContactId", contactId); 
					if (localIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(localIntent);
					}
					else {
						withExtra = false;
					}
				}
				if (!withExtra) {
					Toast.makeText(this, getResources().getString(StringIds.media_viewer_unavailable), Toast.LENGTH_SHORT).show();
				}	
				break;
			case RESULT_VIDEO:
		        if (resultCode == RESULT_OK) {
		            try {   
	            		// Gallery picks are sent with the quality limit on; OutOfMemoryError maps
	            		// to "too large", FileNotFoundException to "not found", and any other
	            		// exception to a send error toast.
	            		sendMediaFile(MediaUtils.getDataPath(this, data.getData()), null, true);	
		            	hideAttachmentGrid();
	            	} catch (OutOfMemoryError e) {
		            	Toast.makeText(this, getResources().getString(StringIds.file_too_large), Toast.LENGTH_SHORT).show();
	            	} catch (Exception e) {		            		
	            		if (e instanceof FileNotFoundException) {		            			
	            			Toast.makeText(this, getResources().getString(StringIds.file_not_found), Toast.LENGTH_SHORT).show();
	            		}
	            		else {		            			
	            			Toast.makeText(this, getResources().getString(StringIds.file_send_error), Toast.LENGTH_SHORT).show();
	            		}
	            	}
		        }
				break;
		    case RESULT_CAMERA:
		        if (resultCode == RESULT_OK) {
		            try {   
			        	// The photo path comes from the static set in openCamera, because the
			        	// camera writes to EXTRA_OUTPUT and its result may carry no data.
			        	sendMediaFile(getCapturedPath(), null, false);				        
		            	hideAttachmentGrid();
		            } catch (OutOfMemoryError e) {
		            	e.printStackTrace();
		            	Toast.makeText(this, getResources().getString(StringIds.file_too_large), Toast.LENGTH_SHORT).show();
		            } catch (Exception e) {		        	       
		            	if (e instanceof FileNotFoundException) { 
		            		e.printStackTrace();
		            		Toast.makeText(this, getResources().getString(StringIds.file_not_found), Toast.LENGTH_SHORT).show();
		            	} 
		            	else {		            			
		            		e.printStackTrace();
		            		Toast.makeText(this, getResources().getString(StringIds.file_send_error), Toast.LENGTH_SHORT).show();
		            	}
		            }
		            
		        }
		        break;
		    case RESULT_VIDEO_CAPTURE:   
		        if (resultCode == RESULT_OK) {   
		        	// The grid is hidden before sending, so it closes even if sending fails.
		        	hideAttachmentGrid();
		            try {
		            	sendVideoFile(MediaUtils.getDataPath(this, data.getData()), null, false);                		            
		            } catch (OutOfMemoryError e) {		          
		            	Toast.makeText(this, getResources().getString(StringIds.file_too_large), Toast.LENGTH_SHORT).show();
		            } catch (Exception e) {		            	       
		            	if (e instanceof FileNotFoundException) { 
		            		Toast.makeText(this, getResources().getString(StringIds.file_not_found), Toast.LENGTH_SHORT).show();
		            	}
		            	else {		            			
		            		e.printStackTrace();
		            		Toast.makeText(this, getResources().getString(StringIds.file_send_error), Toast.LENGTH_SHORT).show();
		            	}
		            }
		        }
		        break;
		    default:
		    	break;
		}
	}
	
	/**
	 * Acts on selectedMessage and always sets it back to null at the end. For an image or file,
	 * the message field's text is taken as the file path, the field and clipboard are cleared, and
	 * the file is sent; an incoming item must be COMPLETED, and its message id goes to the
	 * clipboard first. For a location, the static-map task is run again.
	 */
	public void sendPendingItem() {
		if (selectedMessage != null) {
			if (selectedMessage instanceof ThumbnailImageMessage
					|| selectedMessage instanceof FileTransfer) {
				String storedPath = messageInput.getText().toString();
				messageInput.getText().clear();

				ClipboardManager clipboard = (ClipboardManager) this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText("");

				try {
					AppLog.i("IM", "STEP context msg stat: " +
							selectedMessage.getStatus());
					AppLog.i("IM", "STEP context msg type: " +
							selectedMessage.getDirection());
					if (selectedMessage.getDirection() == Direction.INCOMING) {
						if (selectedMessage.getStatus() == MessageStatus.COMPLETED) {
							if (selectedMessage instanceof ThumbnailImageMessage)
								clipboard
										.setText(((ThumbnailImageMessage) selectedMessage)
												.getMessageId());
							else if (selectedMessage instanceof FileTransfer)
								clipboard
										.setText(((FileTransfer) selectedMessage)
												.getMessageId());

							sendMediaFile(storedPath,
									(FileTransfer) null, true);
						} else
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(StringIds.file_send_error),
									Toast.LENGTH_SHORT).show();
					} else
						sendMediaFile(storedPath, (FileTransfer) null, true);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (selectedMessage instanceof LocationMessage) {
				try {
					messageInput.getText().clear();
					ChatStaticMapTask mapTask = new ChatStaticMapTask(this, "");
					mapTask.execute((LocationMessage)selectedMessage);
					pendingTasks.put(selectedMessage.getConversationId(), mapTask);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}	
			
			selectedMessage = null;
		}
	}

	private void refreshHeader() {
		// Title, then presence, then panel visibility, so the panel check sees the contact
		// resolved by the earlier calls.
		updateTitle();
		updatePresence();
		updateHeaderVisibility();
	}
	
	private void registerBroadcasts() {
		// Progress updates come through the local broadcast manager; the rest use context
		// broadcasts.
		IntentFilter audioProgressFilter = new IntentFilter(ImManager.imProgressStatusReceivedAction);	
	    LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver, audioProgressFilter);
	    
		// The same receiver is registered once per action; a single unregisterReceiver call in
		// unregisterBroadcasts removes every one of these filters.
		registerReceiver(broadcastReceiver, new IntentFilter("tj.tcell.action.FORCE_LOGOUT"));
		registerReceiver(broadcastReceiver, new IntentFilter(BuddyManager.BUDDY_ADDED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(BuddyManager.BUDDY_ADD_FAILED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(ActivityFlags.ACTION_FINISH_ACTIVITIES));		
		registerReceiver(broadcastReceiver, new IntentFilter(BuddyManager.BUDDY_STATUS_CHANGED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(ImManager.imTypingStartAction));		
		registerReceiver(broadcastReceiver, new IntentFilter(BuddyManager.BLACK_LIST_UPDATED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(ImManager.imReceivedAction));
		registerReceiver(broadcastReceiver, new IntentFilter(ImManager.imTypingStopAction));
		registerReceiver(broadcastReceiver, new IntentFilter(ImManager.imStatusReceivedAction));
		registerReceiver(broadcastReceiver, new IntentFilter(ImManager.imRemovedAllAction));
		registerReceiver(broadcastReceiver, new IntentFilter(ImManager.imSessionBgSetAction));
		registerReceiver(broadcastReceiver, new IntentFilter(ImManager.audioItemCreatedAction));
		registerReceiver(broadcastReceiver, new IntentFilter(ImHistoryStore.imHistoryLoadedAction));
		registerReceiver(broadcastReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(ActivityFlags.ACTION_CLOSE_SCREENS));
		registerReceiver(broadcastReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(BuddyManager.BUDDY_GET_PROFILE_AND_AVATAR_FAILED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(CallManager.callActionPreventOver3G));
		registerReceiver(broadcastReceiver, new IntentFilter(CallManager.callActionPreventGprs));
		registerReceiver(broadcastReceiver, new IntentFilter(CallManager.gsmCallActiveAction));
		registerReceiver(broadcastReceiver, new IntentFilter(RegistrationManager.interactionStateChangeAction));
		registerReceiver(broadcastReceiver, new IntentFilter(RegistrationManager.regStateAction));
		registerReceiver(broadcastReceiver, new IntentFilter(KILL_THE_APP_ACTION));	
		registerReceiver(broadcastReceiver, new IntentFilter(BuddyManager.BLACK_LIST_UPDATE_FAILED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED));
		registerReceiver(broadcastReceiver, new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
		registerReceiver(broadcastReceiver, new IntentFilter(Utils.ACTION_STORAGE_CHANGED));
		// These four go through the LocalBroadcastManager of AppConfig.context; getInstance
		// returns one manager per application, so unregistering through this activity removes them
		// as well.
		LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(broadcastReceiver, new IntentFilter(ImManager.audioPlayRequestReceivedAction));
		LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(broadcastReceiver, new IntentFilter(GroupInfoActions.ACTION_INFO_UPDATED_SUCCESS));
		LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(broadcastReceiver, new IntentFilter(GroupInfoActions.ACTION_INFO_UPDATED_FAIL));
		LocalBroadcastManager.getInstance(AppConfig.context).registerReceiver(broadcastReceiver, new IntentFilter(ImManager.imRemovedAction));		
		registerReceiver(broadcastReceiver, new IntentFilter(ImManager.audioItemResendAction));		
		registerReceiver(broadcastReceiver, new IntentFilter(ImActionNames.buddyAvatarsDownloadedAction));
		registerReceiver(broadcastReceiver, new IntentFilter(ImActionNames.buddyAvatarUpdatedAction));

	}	
	
	private void updateInteractionState() {
		RegistrationPhase regPhase = RegistrationManager.getRegistrationStatus();
		interactionStateView.updateState(regPhase);
	}
	
	/**
	 * A group chat always hides the contact panel. A direct chat with a known buddy shows the
	 * add-contact icon and hides the panel; without a buddy, the icon is hidden and the panel is
	 * shown only when contactId is not in BuddyManager.displayNames.
	 */
	private void updateHeaderVisibility() {
		if (!isGroupChat()) {
			if(currentBuddy != null) {
				addContactIcon.setVisibility(View.VISIBLE);
				
				if(contactPanel != null) {
					contactPanel.setVisibility(View.GONE);
					return;
				}
			}
			else {
				addContactIcon.setVisibility(View.GONE);
				// contactId is read again from the intent here, so this method picks up an id
				// delivered by onNewIntent.
				if (this.getIntent() != null) {
					if (getIntent().getExtras() != null)
						contactId = getIntent().getStringExtra("contactId");		
				}
				if (contactPanel != null) {
					if (!BuddyManager.displayNames.containsKey(contactId)) {						
						contactPanel.setVisibility(View.VISIBLE);
						return;
					}
				}								
			}
			contactPanel.setVisibility(View.GONE);
		} 			
		else {
			contactPanel.setVisibility(View.GONE);
		}		
	}
	
	public void sendTypedMessage() {		
		// Text is trimmed before sending; if ImManager.sendText returns null, the input is kept so
		// the user can try again.
		String messageText = messageInput.getText().toString().trim();
		if (!TextUtils.isEmpty(messageText)) {
			ChatMessage combinedItem = ImManager.sendText(contactId, messageText, isGroupChat());				

			if (combinedItem != null) {
				cancelComposingTimer();				
				this.messageAdapter.addItem(combinedItem);
				this.messageAdapter.notifyDataSetChanged();								
				// The watcher is detached while the field is cleared, so the clearing does not run
				// afterTextChanged and send a fresh typing notification.
				messageInput.removeTextChangedListener(this);
				messageInput.getEditableText().clear();
				messageInput.setText("");
				messageInput.addTextChangedListener(this);
				// ImTaskManager refreshes the session after each send.
				ImTaskManager.refreshSession(getContactId());	
			}		
		}
	}
	
	/**
	 * Like sendTypedMessage, but for given text: it is not trimmed and is sent to getContactId
	 * rather than the cached contactId.
	 */
	public void sendMessageText(String text) {		
		if (!TextUtils.isEmpty(text)) {
			ChatMessage message = ImManager.sendText(getContactId(),
					text, isGroupChat());				

			if (message != null) {
				cancelComposingTimer();				
				messageAdapter.addItem(message);
				messageAdapter.notifyDataSetChanged();												
				messageInput.removeTextChangedListener(this);
				messageInput.getEditableText().clear();								
				messageInput.addTextChangedListener(this);
				ImTaskManager.refreshSession(getContactId());	
			}					
		}
	}
	
	private boolean hasMessages() {
		// True only when the session exists and has at least one participant.
		Conversation mySession = (Conversation) ImManager.sessions.get(contactId);
		if(mySession != null)
			return (mySession.getParticipants().size() > 0);
		else
			return false;
	}
	
	/**
	 * Resends by type: text goes back through ImManager; image, video, file and audio items are
	 * first marked PENDING, saved and redrawn so the list shows their state at once, then sent
	 * again from the path held in their message id; locations run the map task again.
	 */
	public void resendMessage(ChatMessage message) {
		if (message.getType() == MessageType.TEXT) {
			ImManager.resendMessage(message, getContactId(), isGroupChat());
			cancelComposingTimer();
			this.messageAdapter.notifyDataSetChanged();
			ImDraftStore.refreshMediaCache(contactId);
		}
		else if (message.getType() == MessageType.IMAGE ||
				message.getType() == MessageType.VIDEO) {
			// ThumbnailImageMessage is tested before FileTransfer, so items of that type take the
			// video-aware path with their thumbnail flag as the quality limit.
			if (message instanceof ThumbnailImageMessage) {
				ThumbnailImageMessage videoItem = (ThumbnailImageMessage) message;
				videoItem.setStatus(MessageStatus.PENDING);

				ImHistoryStore.saveItem(videoItem);
				this.messageAdapter.notifyDataSetChanged();
				
				try {
					sendMediaFile(videoItem.getMessageId(), (FileTransfer) videoItem,
							videoItem.isThumbnail());
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (message instanceof FileTransfer) {
				FileTransfer imgItem = (FileTransfer) message;
				imgItem.setStatus(MessageStatus.PENDING);
				
				ImHistoryStore.saveItem(imgItem);
				this.messageAdapter.notifyDataSetChanged();
				
				try {
					this.sendMediaFile(imgItem.getMessageId(), imgItem, false);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
		else if (message.getType() == MessageType.AUDIO) {
			if (message instanceof AudioMessage) {
				AudioMessage audioItem = (AudioMessage) message;
				audioItem.setStatus(MessageStatus.PENDING);

				ImHistoryStore.saveItem(audioItem);
				this.messageAdapter.notifyDataSetChanged();
				
				try {
					// Audio goes through the send service with showItem false, since the item is
					// already in the list.
					sendAudioMessage(
							audioItem.getMessageId(),
							audioItem, audioItem.getDuration(), false);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
		else if (message.getType() == MessageType.LOCATION) {
			if (message instanceof LocationMessage) {
				LocationMessage locationItem = (LocationMessage) message;
				try {
					ChatStaticMapTask mapTask = new ChatStaticMapTask(this, "");
					mapTask.execute(locationItem);
					pendingTasks.put(locationItem.getConversationId(), mapTask);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rejects the file when the full image bytes exceed the size limit; with no thumbnail nothing
	 * is sent. ImManager.sendImage returns the new list item, or null, in which case the original
	 * item is uploaded again.
	 */
	public void storeImageMessage(String filePath, String contentType, String origFileName, byte[] blobImgData,
			byte[] thumbnailData, long fileSize, FileTransfer originalItem) {						

		if (blobImgData != null && Utils.isOverSizeLimit((long) blobImgData.length)) {
			Toast.makeText(this, getResources().getString(StringIds.file_too_large), Toast.LENGTH_SHORT).show();
		}
		else {
			if (thumbnailData != null) {				
				final FileTransfer combinedItem = (FileTransfer) ImManager.sendImage(contactId, filePath, thumbnailData, contentType, fileSize, originalItem);				
				if (combinedItem != null) {		
					try {
						Utils.storeFileUri(combinedItem.getConversationId(), filePath);							
					} catch (Exception e) {
						e.printStackTrace();
					} 
					finally {
						// Placed in finally so the list is updated and the upload runs even when
						// storeFileUri throws; list changes go through runOnUiThread because this
						// method can run on the thumbnail thread.
						runOnUiThread(new ImDeferredLoadRunnable(this, originalItem, combinedItem));
						try {										
							ImManager.uploadImage(combinedItem, blobImgData, isGroupChat());													
						} catch (ConnectException e) {
							e.printStackTrace();
						} catch (RejectedExecutionException e) {
							e.printStackTrace();
						}										
					}									
				}
				else {					
					try {	
						ImManager.uploadImage(originalItem, blobImgData, isGroupChat());												
					} catch (ConnectException e) {
						e.printStackTrace();
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Hands the item over through the statics and then broadcasts; the receiver registered in
	 * onCreate picks it up.
	 */
	public void notifyItemAdded(FileTransfer combinedItem) {
		pendingMessage = combinedItem;		
		lastContactId = ImManager.defaultSender;
		
		sendBroadcast(new Intent(ChatItemAddedEvent));	
	}
	
	/**
	 * Adds the item, clears the input and refreshes the draft cache. The list is redrawn only when
	 * the item is on screen or has no id; for example rows 10 to 20 visible and the item at index
	 * 25 means no redraw.
	 */
	private void sendMessageItem(ChatMessage combinedItem) {		
		cancelComposingTimer();
		this.messageAdapter.addItem(combinedItem);		
		messageInput.getEditableText().clear();		
		ImDraftStore.refreshMediaCache(contactId);
		
		String itemId = combinedItem.getConversationId();
		if (itemId != null) {
			if (isItemVisible(itemId)) 
				this.messageAdapter.notifyDataSetChanged();
		} 
		else
			this.messageAdapter.notifyDataSetChanged();
	}
		
	/**
	 * Same flow as storeImageMessage without a size check: the new item is added on the UI thread
	 * and uploaded, or when sendVideo returns null the original item is uploaded again. Nothing
	 * happens without a thumbnail.
	 */
	public void storeVideoMessage(String filePath, String contentType, String origFileName,
			File blobImgData, byte[] thumbnailData, long fileSize, ThumbnailImageMessage originalItem,
			boolean useQualityLimit) {						

		if (thumbnailData != null) {				
			final ThumbnailImageMessage combinedItem = (ThumbnailImageMessage)ImManager.sendVideo(contactId, filePath, 
				thumbnailData, contentType, fileSize, originalItem, useQualityLimit);
			
			if (combinedItem != null) {	
				Utils.storeFileUri(combinedItem.getConversationId(), filePath);									
				
				runOnUiThread(new ImMessageAddRunnable(this, combinedItem));
				
				try {			
					ImManager.uploadVideo(getApplicationContext(), combinedItem, blobImgData, isGroupChat());										
				} catch (ConnectException e) {
					e.printStackTrace();
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}							
			}		
			else {
				try {			
					ImManager.uploadVideo(getApplicationContext(), originalItem, blobImgData, isGroupChat());
				} catch (ConnectException e) {
					e.printStackTrace();
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}							
			}
		}	
	}	
	
	private void startRecording(String filePath) {		
		// The recording UI is shown before the recorder starts and reverted if any recorder step
		// throws.
		recordingBar.setVisibility(View.VISIBLE);
		recordButton.setImageResource(DrawableRes.ic_mic_recording);		
		
		if (attachmentPopup != null && attachmentPopup.isShowing()) {			
		}		
		try {
			audioRecorder = AudioRecorder.create(true);								
			audioRecorder.setOutputFile(filePath);						
			audioRecorder.prepare();	
			audioRecorder.start();					
		} catch (Exception e) {
			recordingBar.setVisibility(View.GONE);
			recordButton.setImageResource(DrawableRes.ic_mic);	
			return;
		}						
		// The timer starts only after the recorder has started, so elapsed time counts from real
		// recording.
		startRecordingTimer();
		if (audioRecorder.getState() == RecordingState.RECORDING) {
			long elapsedTime = SystemClock.elapsedRealtime() - recordingTimer.getBase();
			updateRecordingTime(elapsedTime);	
		}					
		// ChatRecordingTimer is posted one second later to advance the display.
		uiHandler.postDelayed(new ChatRecordingTimer(this), 1000L);	
		Toast.makeText(this, getResources().getString(StringIds.recording_started), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The Chronometer is created once and never added to the layout; it serves only as the base
	 * time for elapsed recording time.
	 */
	private void startRecordingTimer() {
		if (recordingTimer == null) {
			recordingTimer = new Chronometer(this);
		}

		recordingTimer.setBase(SystemClock.elapsedRealtime());
		recordingTimer.start();			
	}
	
	public void updateRecordingTime(long elapsedTime) {		
		recordingTimeView.setText(Utils.formatDuration(elapsedTime));
		// The cast binds before the division, so 2500 ms gives progress 2, in whole seconds.
		recordingProgress.setProgress((int)elapsedTime / 1000);
	}

	/**
	 * Returns true when there is no recorder or it is already STOPPED. Release is tried even if
	 * stop threw, and either failure makes the result false.
	 */
	public boolean stopRecording() {
		boolean returnVal = true; 

		if (audioRecorder != null) {
			if (audioRecorder.getState() != RecordingState.STOPPED) {
				try {
					audioRecorder.stop();
				} catch (Exception e) {
					returnVal = false;
				}

				try {
					audioRecorder.release();
				} catch (Exception e) {
					returnVal = false;
				}						
			}
		}	
		
		return returnVal; 
	}
	
	/**
	 * recordingTimer is created by startRecording, so this must not run before a recording has
	 * started.
	 */
	private void stopRecordingTimer() {					
		recordingTimer.stop();		
	}	
	
	private void onRecordingStopped() {
		recordingBar.setVisibility(View.GONE);					
		recordButton.setImageResource(DrawableRes.ic_mic);
		// The time label goes back to formatDuration(0) for the next recording.
		recordingTimeView.setText(Utils.formatDuration(0L));
		Toast.makeText(this, getResources().getString(StringIds.recording_stopped), Toast.LENGTH_SHORT).show();
	}	

	/**
	 * Starts playback only after prepareAudioPlayer succeeds; the progress updater is posted 400
	 * ms later.
	 */
	public void playAudio(String filePath) {
		if (prepareAudioPlayer(filePath)) {
			try {
				AppLog.i("AudioItem", "STEP audio player started: ");
				mediaPlayer.start();	          
				playbackHandler.postDelayed(new ChatAudioProgressUpdater(this), 400L);
			} catch (Exception e) {					
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Safe to call twice; the second call finds the player null and only resets playingPath. Other
	 * audio methods dereference mediaPlayer, so they rely on onResume having recreated it.
	 */
	public void releasePlayer() {
		if (mediaPlayer != null) {
        	if (mediaPlayer.isPlaying())
        		mediaPlayer.stop();
        	mediaPlayer.release();
        	mediaPlayer = null;
		}
		playingPath = "";
	}

	/**
	 * Returns the pause position in ms, or 0 when nothing was playing.
	 */
	public long pauseAudio() {
		long pausePosition = 0;

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playingPath = "";
			pausePosition = mediaPlayer.getCurrentPosition();
		}
		
		return pausePosition;
	}

	/**
	 * A missing or empty file has length 0 and returns false without touching the player. reset
	 * clears any previous source, and prepare is synchronous, so the player is ready to start on
	 * return.
	 */
	public boolean prepareAudioPlayer(String filePath) {		
		boolean returnVal = false;
		File audioItemFile = new File(filePath);
		if (audioItemFile != null && audioItemFile.length() > 0) {
			Uri audioItemUri = Uri.fromFile(audioItemFile);
			try {
				mediaPlayer.reset();										
				mediaPlayer.setDataSource(this, audioItemUri);			        	        
				mediaPlayer.prepare();
				returnVal = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Acts only when nothing is playing: prepares the file, starts, then seeks, and posts the same
	 * progress updater as playAudio.
	 */
	public void seekAudio(String audioPath, long seekPosition) {
		if (!mediaPlayer.isPlaying()) {
			if (prepareAudioPlayer(audioPath)) {
				mediaPlayer.start();	
				mediaPlayer.seekTo((int)seekPosition);
				playbackHandler.postDelayed(new ChatAudioProgressUpdater(this), 400L);
			}
		}
	}

	/**
	 * Sends through SendAudioIntentService. The item id is "" for a new recording and the existing
	 * conversation id for a resend; showItem travels as the needsComp extra.
	 */
	public void sendAudioMessage(String audioItemPath, AudioMessage originalItem, long duration, boolean showItem) {                               
		Intent audioIntent = new Intent(getApplicationContext(), SendAudioIntentService.class);                          
		Bundle bundle = new Bundle(); 
		if (originalItem == null)
			bundle.putString(SendAudioIntentService.itemIdExtra, "");
		else
			bundle.putString(SendAudioIntentService.itemIdExtra, originalItem.getConversationId());                           
		bundle.putString(SendAudioIntentService.contactIdExtra, getContactId());                          
		bundle.putString(SendAudioIntentService.filePathExtra, audioItemPath);
		bundle.putBoolean(SendAudioIntentService.needsCompExtra, showItem);    
		bundle.putBoolean(SendAudioIntentService.isGroupChatExtra, isGroupChat());  
		bundle.putLong(SendAudioIntentService.audioDurationExtra, duration);
		audioIntent.putExtras(bundle);        
		startService(audioIntent);            
	}		
	
	public void updateTitle() {	
		if (isGroupChat()) {
			// The local contactId hides the field here; the group title is the session's owner id,
			// or the default group name string when that is empty.
			String contactId = this.getContactId();
			ChatSession session = null;
			session = (ChatSession)ImManager.sessions.get(contactId);	

			if (session != null) {
				if(!TextUtils.isEmpty(session.getOwnerId()))
					groupNameView.setText(session.getOwnerId());
				else
					groupNameView.setText(StringIds.default_group_name);					
			}			
		} 
		else {
			contactNameView.setText(BuddyManager.getBuddyDisplayName(contactId));
		}			
	}
	
	/**
	 * Joins member names with ", " and no trailing separator; for example members a and b give "a,
	 * b". Names follow the same rules as the profile prompt.
	 */
	private void updateGroupParticipants(ChatSession session) {
		AppLog.i("Group", "STEP group participant list size: " + session.getMembers().size());
		String participantStr = "";
		for (int i = 0; i < session.getMembers().size(); i++) {
			String participantName = "";
			String address = (String) session.getMembers().get(i);
			Buddy buddy = (Buddy) BuddyManager.buddies.get(address);
			
			if (buddy != null) {
				Contact phoneEntry = buddy.getContact();
				if (phoneEntry != null) {
					participantName = phoneEntry.getDisplayName();
				}
				else {
					participantName = buddy.getProfile().getName();
				}
			}
			else {
				if (address.contains("@")) {	
					participantName = address.split("@")[0].replaceAll("<sip:", "");
				}
				else
					participantName = BuddyManager.getBuddyDisplayName(address);
			}	
			
			if (i == session.getMembers().size() - 1)
				participantStr += participantName;
			else
				participantStr += participantName + ", ";
		}
		
		AppLog.i("Group", "STEP group participant list name str" + participantStr);
		groupParticipantsView.setText(participantStr);
	}
	
	/**
	 * One-to-one: offline or null status shows the last-seen time if known, else an offline label;
	 * UNKNOWN hides all three views; any other status shows typing while a pending update is set,
	 * else the presence text. With no buddy, the offline label shows. In a group, an active
	 * session shows typing, else the member list.
	 */
	public void updatePresence() {	
		if (!isGroupChat()) {
			if(currentBuddy != null) {	
				AppLog.i("Presence", "STEP buddy presence stat: " + currentBuddy.getStatus() + ", " + currentBuddy.getUri());
				if(currentBuddy.getStatus() == BuddyStatus.OFFLINE || currentBuddy.getStatus() == null) {
					currentBuddy.setPendingUpdate(false);
					typingView.setVisibility(View.INVISIBLE);
					presenceView.setVisibility(View.INVISIBLE); 	
					lastSeenView.setVisibility(View.INVISIBLE);
					// A last-update time of 0 means none is known, so the offline label is shown
					// instead.
					if(currentBuddy.getLastUpdateTime() != 0) {
						String lastUpdateText = getString(StringIds.last_seen) + ": " 
							+ Utils.formatDateTime(currentBuddy.getLastUpdateTime());
						lastSeenView.setText(lastUpdateText);
						if (!TextUtils.isEmpty(lastUpdateText))
							lastSeenView.setVisibility(View.VISIBLE);
					}
					else {
						presenceView.setVisibility(View.VISIBLE); 
						presenceView.setText(BuddyManager.presenceToText(BuddyStatus.OFFLINE));
					}									
				}
				else {
					if(currentBuddy.getStatus() == BuddyStatus.UNKNOWN) {
						typingView.setVisibility(View.INVISIBLE);
						presenceView.setVisibility(View.INVISIBLE); 
						lastSeenView.setVisibility(View.INVISIBLE);
						lastSeenView.setVisibility(View.GONE); 
					}
					else {
						typingView.setVisibility(View.INVISIBLE);
						presenceView.setVisibility(View.INVISIBLE); 
						lastSeenView.setVisibility(View.INVISIBLE);
						
						AppLog.i("Presence", "STEP buddy presence typing: " + currentBuddy.isPendingUpdate());
						if(currentBuddy.isPendingUpdate()) {
							// The typing view stays until the idle timer runs out;
							// stopPresenceTimer cancels that timer when typing stops.
							startTypingTimer();
							typingView.setVisibility(View.VISIBLE);					
							presenceView.setVisibility(View.INVISIBLE);
						}						
						else {
							stopPresenceTimer();
							typingView.setVisibility(View.INVISIBLE);
							presenceView.setVisibility(View.VISIBLE); 
							presenceView.setText(BuddyManager.presenceToText(currentBuddy.getStatus()));
						}							
					}
				}					
			}	
			else {
				typingView.setVisibility(View.INVISIBLE);			
				presenceView.setVisibility(View.INVISIBLE); 
				lastSeenView.setVisibility(View.INVISIBLE);
				presenceView.setVisibility(View.VISIBLE);			
				presenceView.setText(BuddyManager.presenceToText(BuddyStatus.OFFLINE));							
			}		
		} 
		else {
			ChatSession session = null;
			session = (ChatSession)ImManager.sessions.get(contactId);
			if (session != null) {						
				if(session.isActive()) {
					startTypingTimer();
					groupTypingView.setVisibility(View.VISIBLE);
					groupParticipantsView.setVisibility(View.INVISIBLE);
				}						
				else {
					groupTypingView.setVisibility(View.INVISIBLE);
					groupParticipantsView.setVisibility(View.VISIBLE);
					updateGroupParticipants(session);
				}
			}				
		}	
	}	

		
	public void handleIncomingDisplay(final String contactId) {
		AppLog.i("Test", ">> Test im history loaded displayIncomingIM 1");			
		// The lock is held only while the thread starts; the waiting happens in
		// ImHistoryWaitRunnable.
		synchronized (historyLock) {
			new Thread(new ImHistoryWaitRunnable(this, contactId)).start();
		}			
	}
	
	public boolean isAppInBackground() {
		boolean isInBackground = false;
	    
		// Looks at the single top task and reports background when its top activity belongs to
		// another package; an empty or null list counts as foreground.
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningTaskInfo> services = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
		        .getRunningTasks(1);
	    
		if (services != null && !services.isEmpty()
				&& !services.get(0).topActivity.getPackageName().equals(getPackageName())) {
	        logStatus("isAppInBackground", "isAppInBackground: true");
	        isInBackground = true;
	    }
		else {
	        logStatus("isAppInBackground", "isAppInBackground: false");
	    }
	    
	    return isInBackground;
	}
	
	protected void deleteChatAndFinish() {	       		
		// The chat background is dropped before the screen closes.
		ImTaskManager.dropBackgroundImage(contactId);
		finish();
	}
	
	/**
	 * Stores the item and its id for the dialog listeners, then shows failDialogId for FAIL items
	 * and neutralDialogId for all others; nothing is shown while finishing.
	 */
	public void showSendFailDialog(ChatMessage failedItem, int failDialogId, int neutralDialogId) {
		if (!isFinishing()) {
			this.selectedMessage = failedItem;
			this.lastItemId = failedItem.getConversationId();
			
			if (failedItem.getStatus() == MessageStatus.FAIL) {
				this.removeDialog(failDialogId);
				this.showDialog(failDialogId);
			}					
			else {
				this.removeDialog(neutralDialogId);
				this.showDialog(neutralDialogId);
			}
		}
	}
	
	public void updateMessageCount() {
		 Conversation session = ImManager.getSession(contactId);
		 // Shows the participant count; getSession must return a session here.
		 this.messageCountView.setText(String.valueOf(session.getParticipants().size()));	
	}

	/**
	 * Starts ChatLoader on a new thread; the lock keeps only the start of the thread exclusive.
	 */
	public void loadHistory() {		
		synchronized(historyLock) {
			new Thread(new ChatLoader(this)).start();			
		}
	}
	
	/**
	 * Returns the session's messages and marks the session read. A missing direct-chat session is
	 * created with the returned empty list as its messages; a missing group session is not
	 * created, so an empty list is returned. ImManager.sessions is created first if it is null.
	 */
	public ArrayList getMessageList() {
		ArrayList combinedList = new ArrayList();
		Conversation session;
		
		if (ImManager.sessions != null) {			
			contactId = getContactId();
			if (ImManager.sessions.containsKey(contactId)) {
				session = ImManager.setSessionRead(contactId);
				combinedList = session.getMessages();
			}					
			else {
				if (!isGroupChat()) {
					session = new Conversation();	
					session.setAddress(contactId);	
					session.setMessages(combinedList);	
					ImManager.sessions.put(contactId, session);
				}
			}
		}				
		else {
			ImManager.sessions = new ConcurrentHashMap();	
			if (!isGroupChat()) {
				session = new Conversation();	
				session.setAddress(contactId);	
				session.setMessages(combinedList);	
				ImManager.sessions.put(contactId, session);
			}
		}	
			
		AppLog.i("Test", ">> Test im history loaded 3");
		ImTaskManager.refreshSession(getContactId());
		return combinedList;
	}
	
	/**
	 * Uses the same "im_<account>_<contact>" key as saveHistory and the delete-all loop.
	 */
	private boolean isHistoryStored() {
		String fileName = "im_" 
				+ AccountManager.registeredAccount + "_" + BuddyManager.stripDomain(contactId);

		return ImHistoryStore.hasMessages(fileName);		
	}
	
	public void saveHistory() {		
		String fileName = "im_" + AccountManager.registeredAccount + "_" +
				BuddyManager.stripDomain(contactId);
		
		// On success the chat is dropped and the activity finishes before the toast appears; on
		// failure the chat stays open.
		if (ImHistoryStore.saveHistory(fileName)) {			
			deleteChatAndFinish();
	    	Toast.makeText(this, getString(StringIds.history_saved), Toast.LENGTH_SHORT).show();
		}
		else
	    	Toast.makeText(this, getString(StringIds.history_save_failed), Toast.LENGTH_SHORT).show();		
	}	
	
	public static void logStatus(String tag, String msg) {
	}
		
	@Override
	public void afterTextChanged(Editable s) {
		// Only the first keystroke in a window sends a typing notification, since
		// startComposingTimer does nothing while its timer exists.
		startComposingTimer(contactId);
		selectionTracker.clearImageSpans(messageInput, s);
		// All image spans are removed and emoticons re-applied at 36 dp, so the spans match the
		// current text; changing spans does not change the characters, so the watcher is not
		// called again.
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);		      

		for (int i = 0; i < spans.length; i++) {
			s.removeSpan(spans[i]);
		}			
		
		int emoticonSize = Utils.dpToPixels(36.0F);
		EmoticonHelper.getInstance().applyEmoticons(s, emoticonSize);	
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {	
		// Lets the selection tracker see the edit before it happens.
		this.selectionTracker.onTextChanged(messageInput, s, start, count, after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checks registrationState against REGISTERED, while onResume checks the REGISTERED_FULL
		// phase.
		updateSendButton(RegistrationManager.registrationState == RegistrationState.REGISTERED,
				TextUtils.isEmpty(s.toString().trim()));		
	}
	
	/**
	 * True only when the intent has extras and a "highItemId" extra is present.
	 */
	public boolean hasHighItem() {
		boolean isHighItem = false;
		if (this.getIntent() != null) {
			if (getIntent().getExtras() != null)
				isHighItem = (getIntent().getStringExtra("highItemId") != null);				
		}		
		
		return isHighItem;
	}
	
	public void hideAttachmentGrid() {
		attachmentGrid.setVisibility(View.GONE);
		attachToggleButton.setImageDrawable(getResources().getDrawable(DrawableRes.ic_attach));
	}
	
	public void showAttachmentGrid() {
		// The keyboard is hidden first; if the popup is still open, the grid is shown 100 ms later
		// by ChatBannerShower instead of at once. The popup is dismissed in both cases.
		hideSoftKeyboard();
		if (attachmentPopup.isShowing()) {			
			LogFactory.log("æææ show delayed @@@");       
			delayHandler.postDelayed(new ChatBannerShower(this), 100L);
		}
		else {
			attachmentGrid.setVisibility(View.VISIBLE);
			attachToggleButton.setImageDrawable(getResources().getDrawable(DrawableRes.ic_attach_active));
		}
		dismissAttachmentPopup();
	}
	
	public void dismissAttachmentPopup() {
		if (attachmentPopup != null && attachmentPopup.isShowing())
			attachmentPopup.dismiss();	
	}
	
	/**
	 * Needs popupAnchor, so setupViews calls it right after that view is found.
	 */
	private void setupAttachmentPopup() {		
		attachmentPopup = new EmoticonPopup(popupAnchor, this);
        attachmentPopup.observeLayout();							
		attachmentPopup.setOnDismissListener(new ChatPopupDismissListener(this));
		attachmentPopup.setEmoticonListener(new ChatInputListener(this));			
		attachmentPopup.setKeyboardListener(new ChatPopupListener(this));	         		
	}	
		
	/**
	 * Focuses the field first. When the popup is open it closes; otherwise it shows at once if the
	 * keyboard is up, or the keyboard is opened and the popup shows when ready, and the grid is
	 * hidden.
	 */
	private void toggleAttachmentPopup() {
		if (!isFinishing()) {
			if (!messageInput.isFocused()) {
				messageInput.requestFocus();
			}

			if (attachmentPopup.isShowing()) {
				attachmentPopup.dismiss();
			}
			else {
				if (attachmentPopup.isKeyboardVisible()) {
					attachmentPopup.showPopup();
				}
				else {
					toggleKeyboard();
					attachmentPopup.showWhenReady();
				}
				hideAttachmentGrid();
			}
		}
	}

	private void toggleKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInputFromWindow(messageInput.getWindowToken(),InputMethodManager.SHOW_IMPLICIT, 0);		
	}
	
	public void hideSoftKeyboard() {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 		    
	    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
	}		
	
	/**
	 * The old timer is always cancelled first, so each call restarts the timeout;
	 * icTypingMsgTimeout is in seconds, so 5 gives 5000 ms.
	 */
	private void startTypingTimer() {		
		cancelIdleTimer();

		if (idleTimer == null) {
			idleTimer = new Timer();				
			idleTimer.schedule(new ChatPollTimerTask(this, null),  AppConfig.icTypingMsgTimeout*1000);				
		}		
	}

	private void stopPresenceTimer() {		
		cancelIdleTimer();		
	}
	
	private void cancelIdleTimer() {
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
	}							

	/**
	 * Only the first call in a window sends: a direct chat sends ImManager's typing notification,
	 * a group sends a typing indicator. ogTypingMsgTimeout is in seconds, so 3 gives 3000 ms.
	 */
	private void startComposingTimer(String addr) {		
		if (composingTimer == null) {
			composingTimer = new Timer();
			composingTimer.schedule(new ChatRefreshTimerTask(this, null), AppConfig.ogTypingMsgTimeout*1000);
			
			if (!isGroupChat()) {
				ImManager.sendTypingNotification(addr);
			}
			else {
				GroupInfoActions.getInstance().sendTypingIndicator(addr, true);				
			}
		}
	}	
	
	public void updateSendButton(boolean isRegistered, boolean isEmpty) {
		// The mic/send switch follows the enabled state, so a disabled send button always shows
		// the mic.
		sendButton.setEnabled(isRegistered && !isEmpty);
		switchSendMicButton(sendButton.isEnabled());
	}

	private void cancelComposingTimer() {
		if (composingTimer != null) {
			composingTimer.cancel();
			composingTimer = null;
		}
	}	
	
	public void saveScrollState() {		
		// Remembers the scroll spot, evicts cached bitmaps for every participant key, then removes
		// the session's items.
		historyLoading = true;
	    saveScrollPosition(messageList.getFirstVisiblePosition());	    					        							
		Conversation session = ImManager.getSession(contactId);
		Set<String> keyList = (Set<String>) session.getParticipants();	
		Iterator keyIter = keyList.iterator();
		while (keyIter.hasNext()) {
			String currentKey = (String) keyIter.next();
			if (this.cacheManager != null)
				cacheManager.removeBitmap(currentKey);
		}
		ImManager.removeSessionItems(contactId);		
	}
	
	public void scrollListDelayed() {
		// The restore is posted 200 ms later so the list can lay out its new rows first.
		messageList.postDelayed(new ChatScrollRestorer(this), 200L);	
	}
	
	protected void saveScrollPosition(int scrollPositionToSave) {
		scrollPosition = scrollPositionToSave;

		View topView = messageList.getChildAt(0);
		// The offset is the top row's distance from the padding edge; for example top -30 with
		// padding 8 gives -38, and an empty list gives 0.
		scrollOffset = (topView == null)? 0 : topView.getTop() - messageList.getPaddingTop();
	}
	
	/**
	 * Needs both a stored URI for the item and its local file at getMessageId; otherwise a toast
	 * shows. The item is kept as selectedVideo so RESULT_PLAY_VIDEO can find it again.
	 */
	public void playVideo(FileTransfer messageItem) {
		String videoPath = Utils.getFileStoragePreference(messageItem.getConversationId());
		if (videoPath != null) {
			File videoLocalFile = new File(messageItem.getMessageId());
			if (videoLocalFile.exists()) {		
				this.selectedVideo = (ThumbnailImageMessage)messageItem;
				Intent intent  = new Intent(Intent.ACTION_VIEW);
				videoPath = Utils.getFileStoragePreference(messageItem.getConversationId());
				if (videoPath != null) {
					// The MIME type is guessed from the stored path, and read permission is
					// granted so the player can open the URI.
					intent.setDataAndType(Uri.parse(videoPath), URLConnection.guessContentTypeFromName(videoPath.toString()));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
					try {						
						startActivityForResult(intent, RESULT_PLAY_VIDEO);
					}
					catch(android.content.ActivityNotFoundException e) { 
						e.printStackTrace();						
					} 	
				}	
				else {
					intent.setDataAndType(Uri.fromFile(new File(messageItem.getMessageId())), "video/*");
					startActivityForResult(intent, RESULT_PLAY_VIDEO);
					videoPlayingFlag.set(false);
				}	
			}
			else {
				Toast.makeText(AppConfig.context, getResources().getString(StringIds.video_not_found), Toast.LENGTH_LONG).show();	
			}
		}
		else {
			Toast.makeText(AppConfig.context, getResources().getString(StringIds.video_not_found), Toast.LENGTH_LONG).show();	
		}
	}

	/**
	 * withExtra turns false when the intent has no extras or no activity resolves the viewer, and
	 * then a toast shows. With a null intent, the cached contactId is used.
	 */
	public void openMediaViewer(FileTransfer messageItem) {

		boolean withExtra = true;
		if (this.getIntent() != null) {
			if (getIntent().getExtras() != null) {				
				contactId = getIntent().getStringExtra("contactId");
			}
			else {
				withExtra = false;
			}
		}

		if (withExtra) {
			Intent intent  = new Intent(this, ShowMediaActivity.class);
			intent.putExtra("position", ImManager.findItemIndex(messageItem.getConversationId(), contactId));
			intent.putExtra("phoneContactId", contactId); 
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
			else {
				withExtra = false;
			}
		}

		if (!withExtra) {
			Toast.makeText(this, getResources().getString(StringIds.media_viewer_unavailable), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void openCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		File file = null;
		// With save-to-gallery on, the file goes in ImManager's image directory, which is created
		// if needed; otherwise it goes in the public Pictures folder, or the app files directory
		// without external storage.
		if (SettingsManager.getSaveToGallery()) {
			String parentDir = "";

			if (Utils.isExternalStorageMounted()) {
				parentDir = ImManager.getImageDirectory(true, 0L);
				file = new File(parentDir, Utils.generateMediaFileName(MediaUtils.toExtension("jpg")));
			}
			else {
				parentDir = ImManager.getImageDirectory(false, 0L);
				file = new File(parentDir, Utils.generateMediaFileName(MediaUtils.toExtension("jpg")));
			}	
			ImManager.ensureDirectoryExists(parentDir);
		}
		else {
			if (Utils.isExternalStorageMounted()) {
				file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						Utils.generateMediaFileName(MediaUtils.toExtension("jpg")));
			}
			else {
				file = new File(this.getFilesDir(), Utils.generateMediaFileName(MediaUtils.toExtension("jpg")));
			}
		}
		
		// The path is stored before the camera starts because the camera's result may carry no
		// path.
		setCapturedPath(file.getPath());
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); 

		if(takePictureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, RESULT_CAMERA);
		}
	}

	/**
	 * Leaves selection mode: clears the participant set, shows the input and hides the status and
	 * bottom panels.
	 */
	public void hidePanels() {
		this.historyCleared = false;	
		ImManager.getSession(contactId).clearParticipants();	
		inputPanel.setVisibility(View.VISIBLE);
		statusPanel.setVisibility(View.GONE);
		bottomPanel.setVisibility(View.GONE);

	}

	protected void setCapturedPath(String capturedPath) {
		IMActivity.pendingPhotoPath = capturedPath;
	}

	protected String getCapturedPath() {
		return IMActivity.pendingPhotoPath;
	}

    /**
     * pendingAddBlocked is not reset here.
     */
    private void clearPendingFlags() {
    	if (this.pendingSendBlocked) this.pendingSendBlocked = false;			
		if (this.pendingMenuBlocked) this.pendingMenuBlocked = false;
		if (this.pendingLocationBlocked) this.pendingLocationBlocked = false;    	
    }	
	
	/**
	 * From API 12 on, a switch to the hidden button fades it in over 300 ms with its listener; the
	 * fade path does not change sendButton's enabled state, while every other path sets it. Below
	 * API 12 the swap is instant.
	 */
	protected void switchSendMicButton(final boolean isSend) {
		if (isSend) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				if (sendButton.getVisibility() != View.VISIBLE) {
					recordButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
					sendButton.setAlpha(0f);	
								
					sendButton
					    .animate()
					    .alpha(1f)
					    .setDuration(300)
					    .setListener(new SendButtonFadeInListener(this));
				}
				else {
					recordButton.setVisibility(View.GONE);
					sendButton.setEnabled(true);
					sendButton.setVisibility(View.VISIBLE);					
				}
			}
			else {
				recordButton.setVisibility(View.GONE);
				sendButton.setEnabled(true);
				sendButton.setVisibility(View.VISIBLE);
			}	
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				if (recordButton.getVisibility() != View.VISIBLE) {
					sendButton.setVisibility(View.GONE);
					recordButton.setVisibility(View.VISIBLE);
					recordButton.setAlpha(0f);	

					recordButton
					    .animate()
					    .alpha(1f)
					    .setDuration(300)
					    .setListener(new MicButtonFadeInListener(this));
				}
				else {
					sendButton.setEnabled(false);
					sendButton.setVisibility(View.GONE);
					recordButton.setVisibility(View.VISIBLE);
				}
			}
			else {
				sendButton.setEnabled(false);
				sendButton.setVisibility(View.GONE);
				recordButton.setVisibility(View.VISIBLE);
			}						
		}
	}
	
	public boolean isGroupChat() {		
		// Group behaviour comes from the subclass type alone, not from an intent extra.
		return (this instanceof GroupIMActivity);			
	}	

	/**
	 * True when the item's index lies within the visible range; for example rows 3 to 8 visible
	 * and index 5 gives true.
	 */
	private boolean isItemVisible(String itemId) {
		int firstPosition = messageList.getFirstVisiblePosition();
		int lastPosition = messageList.getLastVisiblePosition();
		
		int index = this.messageAdapter.indexOfMessage(itemId);		
		return (index >= firstPosition && index <= lastPosition);
	}
	
	/**
	 * These static helpers let the listener, receiver and task classes reach private members of
	 * the activity they were given.
	 */
	public static void startCallActionOf(IMActivity activity, int callType) {
		activity.startCallFromIntent(callType);
	}
	
	public static void startCallActionForOf(IMActivity activity, int callType, String contact_id) {
		activity.dispatchCallActionLogged(callType, contact_id);
	}
	
	public static void sendMessageItemOf(IMActivity activity, ChatMessage item) {
		activity.sendMessageItem(item);
	}
	
	public static void startRecordingFrom(IMActivity activity, String filePath) {
		activity.startRecording(filePath);
	}
	
	/**
	 * Returns the value just assigned, so callers can set and test in one expression.
	 */
	public static boolean setSendEnabled(IMActivity activity, boolean flag) {
		return (activity.sendEnabled = flag);
	}
	
	public static void onRecordingStoppedOf(IMActivity activity) {
		activity.onRecordingStopped();
	}
	
	public static void startPickContactOf(IMActivity activity, int callType) {
		activity.startPickContact(callType);
	}
	
	public static boolean isItemVisibleOf(IMActivity activity, String itemId) {
		return activity.isItemVisible(itemId);
	}
	
	public static void openLocationSettingsOf(IMActivity activity) {
		activity.openLocationSettings();
	}
	
	public static void clearPendingFlagsOf(IMActivity activity) {
		activity.clearPendingFlags();
	}
	
	public static void toggleAttachmentPopupOf(IMActivity activity) {
		activity.toggleAttachmentPopup();
	}
	
	public static Buddy getCurrentBuddy(IMActivity activity) {
		return activity.currentBuddy;
	}
	
	public static Buddy setCurrentBuddy(IMActivity activity, Buddy buddy) {
		return (activity.currentBuddy = buddy);
	}
	
	public static void openAddContactOf(IMActivity activity) {
		activity.openAddContact();
	}
	
	public static void cancelComposingTimerOf(IMActivity activity) {
		activity.cancelComposingTimer();
	}	
	
	public static void loadCurrentContactOf(IMActivity activity) {
		activity.loadCurrentContact();
	}
	
	public static void updateInteractionStateOf(IMActivity activity) {
		activity.updateInteractionState();
	}
	
	public static void startGroupLoadOf(IMActivity activity) {
		activity.startGroupLoad();
	}
	
	public static void updateHeaderVisibilityOf(IMActivity activity) {
		activity.updateHeaderVisibility();
	}
	
	public static void refreshHeaderOf(IMActivity activity) {
		activity.refreshHeader();
	}
	
	public static AdapterView.OnItemClickListener getItemClickListener(IMActivity activity) {
		return activity.itemClickListener;
	}
	
	public static AdapterView.OnItemLongClickListener getItemLongClickListener(IMActivity activity) {
		return activity.itemLongClickListener;
	}
	
	public static View.OnLongClickListener getMessageLongClickListener(IMActivity activity) {
		return activity.messageLongClickListener;
	}
	
	public static void cancelPendingMessagesOf(IMActivity activity) {
		activity.cancelPendingMessages();
	}	
	
	public static EmoticonPopup getAttachmentPopup(IMActivity activity) {
		return activity.attachmentPopup;
	}		
	
	public static void stopRecordingTimerOf(IMActivity activity) {
		activity.stopRecordingTimer();
	}

	/**
	 * Call types passed as the callType extra and switched on in dispatchCallAction.
	 */
	private static final int AUDIO_CALL 									= 0;
	private static final int VIDEO_CALL 									= 1;

	/**
	 * Request codes for startActivityForResult; they share some numbers with the dialog ids, which
	 * is allowed because the two sets are used by different calls.
	 */
	private static final int RESULT_PICK_CONTACT 							= 15;
	private static final int RESULT_GEOLOCATION 							= 16;  
	private static final int RESULT_SETTINGS 								= 18;  
	private static final int RESULT_IM_CALL_SELECT 							= 19; 
	private static final int RESULT_VIDEO 									= 22;
	private static final int RESULT_CAMERA 									= 23;
	private static final int RESULT_VIDEO_CAPTURE 							= 25;
	private static final int RESULT_PLAY_VIDEO 								= 27;
	    
	/**
	 * Dialog ids for showDialog and onCreateDialog; each must be unique within this set.
	 */
	private static final int DIALOG_MEDIA_DOWNLOAD_ERROR 					= 0;
	private static final int DIALOG_OPTION_SAVE 							= 1;
	private static final int DIALOG_OPTION_SAVE_EXISTING 					= 2;	  
	private static final int DIALOG_ARCHIVE_PROMPT 							= 4;
	private static final int DIALOG_MEDIA_OPTIONS 							= 5;
	private static final int DIALOG_MEDIA_LONG_OPTIONS 						= 6;	  
	private static final int DIALOG_MESSAGE_PASTE 							= 7;
	private static final int DIALOG_AUDIO_ERROR 							= 8;
	private static final int DIALOG_AUDIO_STOP_WARNING 						= 9;
	private static final int DIALOG_AUDIO_RESTART_WARNING 					= 10;
	private static final int DIALOG_VIDEO_SIZE_WARNING 						= 11;
	private static final int DIALOG_OPTION_CHAT 							= 12;
	private static final int DIALOG_EMPTY_MESSAGE 							= 13;
	private static final int DIALOG_INVITE_PROMPT 							= 14;
	private static final int DIALOG_BLOCK_PROMPT 							= 15;	
	private static final int DIALOG_UNBLOCK_PROMPT 							= 16;
	private static final int DIALOG_CLEAR_HISTORY_PROMPT 					= 17;			
	private static final int DIALOG_GPS_ENABLE 								= 18; 
	private static final int DIALOG_NO_MESSAGE 								= 19;	  
	private static final int DIALOG_OPTION_ADDRESSEE 						= 20;
	private static final int DIALOG_PROFILE_UPDATE_PROMPT 					= 21;	  
	  
	/**
	 * Also used as menu order values, so they match the positions onPrepareOptionsMenu reads.
	 */
	private static final int MENU_SAVE_CHAT_ID 								= 0;
	private static final int MENU_CHAT_INFO_ID 								= 1;
	private static final int MENU_DELETE_CHAT_ID 							= 2;
	
	protected static final String MyVideoFilenamePrefix 					= "MySampleVideo_";
	
	/**
	 * Message what value that onDestroy removes from messageHandler.
	 */
	private static final int HANDLER_INTENT_SERVICE 						= 5;
	
	/**
	 * Action broadcast by notifyItemAdded and received by itemAddedReceiver.
	 */
	private static final String ChatItemAddedEvent 							= "tj.tcell.chigap.IM_ITEM_ADDED";	  
	
	/**
	 * Action registered in registerBroadcasts and handled by the shared event receiver.
	 */
	private static final String KILL_THE_APP_ACTION  					= "tj.tcell.android.KILL_THE_APP_ACTION";	

}
