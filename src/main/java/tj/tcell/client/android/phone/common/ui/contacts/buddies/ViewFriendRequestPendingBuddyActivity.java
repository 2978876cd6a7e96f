/*
 * Shows one buddy's profile, found in BuddyManager.foundContacts by the "contactId" intent extra,
 * and reports problems with a held call. Each resume registers the status receiver and refills
 * every view from the buddy. It then finishes unless the client is connected and registered; if it
 * stays, it checks CallManager.heldCall and may raise call dialog 11 or 12. Tapping a status
 * message that was cut short opens dialog 10 with the full text.
 */
package tj.tcell.client.android.phone.common.ui.contacts.buddies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tj.tcell.client.android.common.src.application.MyApplication;

import unnamed.SipCall;
import unnamed.CallState;
import unnamed.CallManager;
import unnamed.AppConfig;
import unnamed.NetworkStateManager;
import unnamed.ContactListManager;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.BuddyStatus;
import unnamed.ProfileSettings;
import unnamed.CallErrorMessages;
import unnamed.CallErrorInfo;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.StatusReceiver;
import unnamed.AcceptRequestListener;
import unnamed.DismissDialogListener;
import unnamed.CallAcceptListener;
import unnamed.CallDeclineListener;
import unnamed.CallPositiveListener;
import unnamed.CallNeutralListener;
import unnamed.CallNoticeListener;
import unnamed.CallNoticeDismissListener;
import unnamed.ThemedDialog;

public class ViewFriendRequestPendingBuddyActivity extends Activity implements View.OnClickListener{

	private static final String tag = AppConfig.appName;
	
	private ImageView avatarView;
	private TextView displayNameView;
	private TextView statusMessageView;
	private View statusRow;
	private TextView statusNameView;
	private ImageView statusIconView;
	private View nameRow;
	private TextView fullNameView;
	private TextView usernameView;
	private View infoRow;
	private TextView infoView;
		
	private String contactId;
	/**
	 * Stays null when the intent has no extras or the id has no entry, so every update method
	 * checks it before use.
	 */
	private Buddy buddy;
	Context context;
	
	/**
	 * Registered in onResume and unregistered in onPause, so it only listens while the screen is
	 * in front.
	 */
	private BroadcastReceiver receiver = new StatusReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		context = this;
		initViews();
	    readIntentExtras();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Registration comes before the connection check, so a screen that finishes here still
		// unregisters in onPause.
		registerStatusReceiver();
		refreshViews();
		
		if(NetworkStateManager.isClientConnected()){
			if(RegistrationManager.registrationState.equals(RegistrationState.REGISTERED)){
				
				// proceed with activity here
				showPendingRequestDialog();
				
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId){
		// Dialog ids are 10 for the full status message, 11 for a held-call problem with a detail,
		// and 12 for one without a detail; any other id yields null.
		Dialog dialog;
		String message = null;
		Dialog alertDialog = null;
		switch(dialogId){
		case 10:
			// Reads buddy info without a null check, relying on showStatusMessageDialog having
			// checked both buddy and its info first.
			ProfileSettings buddyInfo = buddy.getInfo();
			message = buddyInfo.getStatusMessage();
			
			String string = getString(StringIds.statusMessageTitle);
			// AppConfig.useCustomDialog picks a ThemedDialog over a stock AlertDialog; the same
			// choice is made in each case.
			if(AppConfig.useCustomDialog){
				
				alertDialog = new ThemedDialog(this, string, message);
				
				((ThemedDialog)alertDialog).addButton(getString(StringIds.ok)).
				setOnClickListener(new AcceptRequestListener(this, alertDialog));
				
			}else{
				
				// The stock dialog shows the text in its own TextView so
				// BuddyManager.getMessageFilters can be applied to it.
				TextView messageView = new TextView(this);
				messageView.setFilters(BuddyManager.getMessageFilters());
				messageView.setText(message);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(messageView).
				setTitle(string).
				setPositiveButton(StringIds.ok, new DismissDialogListener(this));
				alertDialog = builder.create();
			}
			
			dialog = alertDialog;
			break;
			
		case 11:
			// Built on the context CallErrorMessages supplies rather than this activity.
			Context context = CallErrorMessages.getCallContext();
			CallErrorInfo callInfo = CallErrorMessages.getCurrentCallInfo();
			message = callInfo.toString();
			// The detail string goes to the decline listener, so declining acts on that held
			// call's detail.
			String sequence = callInfo.getDetail();
			
			if(AppConfig.useCustomDialog){
				
				alertDialog = new ThemedDialog(context, AppConfig.appName, message);
				((ThemedDialog)alertDialog).addButton(getString(StringIds.ok)).
				
				setOnClickListener(new CallAcceptListener(this));
				((ThemedDialog)alertDialog).addButton(getString(StringIds.decline)).
				setOnClickListener(new CallDeclineListener(this, sequence));
				
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(message).
				setTitle(AppConfig.appName).
				setIcon(AppConfig.defaultAvatar).
				setCancelable(false).setPositiveButton(StringIds.ok,
						new CallPositiveListener(this)).
						setNeutralButton(StringIds.decline, new CallNeutralListener(this, sequence));
				alertDialog = builder.create();
				
			}
			
			dialog = alertDialog;
			break;
			
		case 12:
			// Unlike case 11, this dialog offers only an OK button and shows CallErrorMessages'
			// current error message.
			Context context2 = CallErrorMessages.getCallContext();
			
			String message2 = CallErrorMessages.getCurrentCallErrorMessage();
			if(AppConfig.useCustomDialog){
				
				alertDialog = new ThemedDialog(context2, AppConfig.appName, message2);
				((ThemedDialog)alertDialog).addButton(getString(StringIds.ok)).
				setOnClickListener(new CallNoticeListener(this));
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(context2);
				builder.setMessage(message2).
				setTitle(AppConfig.appName).setIcon(AppConfig.defaultAvatar).
				setCancelable(false).setNeutralButton(StringIds.ok, new CallNoticeDismissListener(this));
				
				alertDialog = builder.create();
			}
			
			dialog = alertDialog;
			break;
			
		default:
			dialog = null;
		}
		
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flag;
		switch(keyCode){
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
			
		// Back finishes the screen and consumes the key instead of passing it to the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		}
		return flag;
	}
	
	@Override
	public void onClick(View view){
		if(view.getId() == ViewIds.statusMessage){
			showStatusMessageDialog();
		}
	}
	
	
	
	@Override
	protected void onPause(){
		
		super.onPause();
		
		// unregisterReceiver throws when the receiver is not registered; the catch keeps onPause
		// from failing.
		try{
			
			unregisterReceiver(receiver);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop(){
		
		super.onStop();
		
		MyApplication.scheduleIdleTimeout(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		MyApplication.bringInCallToFront(this);
	}
	
	//custom methods
	
	private void initViews(){
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(1);
		setContentView(LayoutIds.pendingBuddyView);
		
		TextView titleText = (TextView)findViewById(ViewIds.titleText);
		titleText.setText(StringIds.pendingBuddyTitle);
		
		avatarView = (ImageView)findViewById(ViewIds.avatar);
		
		displayNameView = (TextView)findViewById(ViewIds.displayName);
		
		statusMessageView = (TextView)findViewById(ViewIds.statusMessage);
		statusMessageView.setFilters(BuddyManager.getStatusMessageFilters());
		statusMessageView.setOnClickListener(this);
		
		statusRow = findViewById(ViewIds.statusRow);
		// statusRow, nameRow and infoRow all contain a child with the id rowText, so each lookup
		// is scoped to its row; usernameView is found in the whole layout.
		statusNameView = (TextView)statusRow.findViewById(ViewIds.rowText);
		statusIconView = (ImageView)statusRow.findViewById(ViewIds.rowIcon);
		
		nameRow = findViewById(ViewIds.nameRow);
		fullNameView = (TextView)nameRow.findViewById(ViewIds.rowText);
		usernameView = (TextView)findViewById(ViewIds.username);
		
		infoRow = findViewById(ViewIds.infoRow);
		infoView = (TextView)infoRow.findViewById(ViewIds.rowText);
	}
	
	private void readIntentExtras(){
		
		Intent intent = getIntent();
		// Without extras, contactId and buddy keep their earlier values, null on first create.
		if(intent.getExtras() != null){
			contactId = intent.getStringExtra("contactId");
			buddy = (Buddy) BuddyManager.foundContacts.get(contactId);
		}
	}
	
	/**
	 * Avatar, names, status and username are drawn first; refreshBuddyData then calls refresh on
	 * the buddy info before updateInfo reads its details.
	 */
	private void refreshViews(){
		
		updateAvatar();
		updateDisplayName();
		updateStatusMessage();
		
		updateStatus();
		
		updateFullName();
		updateUsername();
		
		refreshBuddyData();
		updateInfo();
	}
	
	private void updateStatus(){
		
		log("setUserStatus", "entered");
		statusNameView.setText(getStatusName());
		statusIconView.setImageDrawable(getStatusIcon());
	}
	
	private void updateDisplayName(){
		
		if(buddy != null){
			String displayName = ContactListManager.getDisplayName(buddy);
			displayNameView.setText(displayName);
		}
		
	}
	
	private void updateAvatar(){
		
		if(buddy != null){
			if(buddy.getAvatar() != null){
				avatarView.setImageBitmap(buddy.getAvatar());
			}else{
				avatarView.setImageResource(DrawableIds.defaultAvatar);
			}
			
		}
	}
	
	private void updateStatusMessage(){
		
		if(buddy != null){
			
			ProfileSettings buddyInfo = buddy.getInfo();
			
			if(buddyInfo != null){
				
				String statMsg = buddyInfo.getStatusMessage();
				
				if( !TextUtils.isEmpty(statMsg) ){
					
					// Example: with a limit of 20, a 25-character message becomes its first 17
					// characters plus "...", 20 in all; a message of exactly 20 is shown whole.
					if(statMsg.length() <= AppConfig.moodTextMaxCharsDisplayed){
						statusMessageView.setText(statMsg);
						
					}else{
						String content = statMsg.substring(0, AppConfig.moodTextMaxCharsDisplayed - 3);
						content = content + "...";
						statusMessageView.setText(content);
					}
					
				}else{
					statusMessageView.setText("");
				}
				
			}else{
				statusMessageView.setText("");
			}
		}
		
		// The background is set only when the view holds text; with a null buddy the earlier text
		// stays and decides this.
		if(statusMessageView.length() > 0){
			statusMessageView.setBackgroundDrawable(getResources().getDrawable(DrawableIds.statusMessageBackground));
		}else{
			statusMessageView.setBackgroundDrawable(null);
		}
	}
	
	private void updateFullName(){
		
		String fullName = "";
		
		if(buddy != null){
			
			ProfileSettings buddyInfo = buddy.getInfo();
			if(buddyInfo != null){
				// Joins first and last name with one space, for example "Ann" and "Lee" give "Ann
				// Lee".
				fullName = buddyInfo.getFirstName() + " " + buddyInfo.getLastName();
			}
		}
		
		fullNameView.setText(fullName);
	}
	
	private void updateUsername(){
		
		String string = "";
		
		if(buddy != null){
			
			ProfileSettings buddyInfo = buddy.getInfo();
			if (buddyInfo != null){
				string = buddyInfo.getAddress();
				
				if( !TextUtils.isEmpty(string) ){
					
					String username = string;
					// Keeps only the part before the first "@", so "name@host" shows as "name"; an
					// address without "@" is shown unchanged.
					if( username.contains("@") ){
						username = username.split("@")[0];
					}
					
					string = username;
				}
			}
		}
		
		usernameView.setText(string);
	}
	
	private void refreshBuddyData(){
		
		if(buddy != null){
			ProfileSettings buddyInfo = buddy.getInfo();
			if(buddyInfo != null){
				buddyInfo.refresh();
			}
		}
	}

	private void updateInfo(){
		String infoString = "";
		
		if(buddy != null){
			ProfileSettings buddyInfo = buddy.getInfo();
			
			if(buddyInfo != null){
				infoString = buddyInfo.getDetails();
			}
		}
		infoView.setText(infoString);
	}
	
	private void registerStatusReceiver(){
		
		// Listens only for RegistrationManager.interactionStateChangeAction.
		IntentFilter statIntentFilter = new IntentFilter(RegistrationManager.interactionStateChangeAction);
		registerReceiver(receiver, statIntentFilter);
	}
		
	/**
	 * Opens the full-text dialog only when the message is longer than the truncated view can show.
	 * Does nothing when buddy or its info is null.
	 */
	private void showStatusMessageDialog(){
		
		if(buddy == null || buddy.getInfo() == null){
			return;
		}
		String message = buddy.getInfo().getStatusMessage();
		
		if( !TextUtils.isEmpty(message)){
			
			// Only a message longer than the displayed limit opens the dialog, since a shorter one
			// already appears in full; isFinishing guards against showing a dialog on a closing
			// screen.
			if(message.length() > AppConfig.moodTextMaxCharsDisplayed){
				if( !isFinishing() ){
					showDialog(10);
				}
			}
			
		}
	}
	
	/**
	 * Shows a dialog only for a held call whose state is IDLE and that carries a call UI record:
	 * dialog 11 when the record has a detail, otherwise 12. The record is then cleared on the
	 * call, so the same problem is not reported twice.
	 */
	private void showPendingRequestDialog(){
		
		if(CallManager.heldCall != null){
			SipCall callSession = CallManager.heldCall;
			
			if(callSession.getState() == CallState.IDLE){
				CallErrorInfo callInfo = callSession.getCallUi();
				
				if(callInfo != null){
					if(callInfo.getDetail() != null){
						if(!isFinishing()){
							showDialog(11);
						}
					}else{
						if(!isFinishing())
							showDialog(12);
					}
					
					callSession.setCallUi((CallErrorInfo)null);
				}
			}
		}
		// Cleared on every path, even when no dialog was shown, so a held call is checked by at
		// most one resume.
		CallManager.heldCall = null;
	}
	
	/**
	 * Uses the buddy's own status icon, falling back to the offline presence icon when the buddy
	 * or its icon is null.
	 */
	private Drawable getStatusIcon(){
		
		log("getStatusIcon", "entered");
		Drawable icon;
		
		if(buddy != null){
			icon = buddy.getStatusIcon();
			
			if(icon == null){
				icon = BuddyManager.getPresenceIcon(BuddyStatus.OFFLINE);
			}
			
		}else{
			log("getStatusIcon", "entered 3");
			icon = BuddyManager.getPresenceIcon(BuddyStatus.OFFLINE);
		}
		
		return icon;
	}
	
	/**
	 * A pending buddy always shows the pending label; otherwise the presence is turned into text,
	 * that text into an index, and the index selects an entry of BuddyManager.statusLabels. A null
	 * buddy is treated as offline.
	 */
	private String getStatusName(){
		
		log("getStatusName", "entered");
		
		int index;
		String text;
		String string;
		
		if(buddy != null){
			if(buddy.isPending()){
				string = getString(StringIds.pendingStatus);
			}else{
				text = BuddyManager.presenceToText( buddy.getStatus() );
				
				log("getStatusName", "text: " + text);
				
				index = BuddyManager.getStatusIndex(text);
				string = BuddyManager.statusLabels[index].toString();
			}
		}else{
			text = BuddyManager.presenceToText(BuddyStatus.OFFLINE);
			index = BuddyManager.getStatusIndex(text);
			
			string = BuddyManager.statusLabels[index].toString();
		}
		
		return string;
	}
	
	/**
	 * The body is empty, so every log call in this class has no effect.
	 */
	private static void log(String method, String message) {
	}
}
