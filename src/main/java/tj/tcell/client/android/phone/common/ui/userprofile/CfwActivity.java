/*
 * Sets call forwarding on a three-row list: registered, always and disabled. The selected row
 * follows CallManager.ringingFlag and mediaFlag. Queries and changes are made by placing a feature
 * call with a code chosen per CallForwardAction, after storing the action in
 * CallManager.callListener. Progress dialog 0 is shown meanwhile, and building it sets
 * pendingCheck, so onPause hangs up a call that is still active. Responses arrive on
 * featureReceiver, which is registered in onCreate for four actions and unregistered in onDestroy.
 * Static helpers let outside code refresh the rows and clear pendingCheck.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.application.MyApplication;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.CallForwardAction;
import unnamed.CallManager;
import unnamed.CallStateManager;
import unnamed.CfwConfirmListener;
import unnamed.CfwDialogClickListener;
import unnamed.CfwItem;
import unnamed.CfwItemAdapter;
import unnamed.CfwKeyListener;
import unnamed.CfwKillReceiver;
import unnamed.CfwMode;
import unnamed.DrawableRes;
import unnamed.LayoutIds;
import unnamed.TitleMessageDialog;
import unnamed.MessageDialog;
import unnamed.NetworkStateManager;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.SipMessageReceiver;
import unnamed.StringIds;
import unnamed.ViewIds;

public class CfwActivity extends ListActivity {

	private static final String logTag = AppConfig.appName;
	
	private TextView statusView;
	private ArrayList items;
	/**
	 * Holds this activity and is used as the context for placeCall.
	 */
	private Context context;
	
	/**
	 * The last progress dialog built for id 0. While it is showing, the activate, deactivate and
	 * query paths start no new feature call.
	 */
	private Dialog dialog = null;
	/**
	 * Set to true whenever dialog 0 is built; cleared only through setPendingCheck.
	 */
	private boolean pendingCheck = false;
	
	private BroadcastReceiver featureReceiver = new CfwKillReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		initViews();
		registerFeatureReceivers();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		MyApplication.scheduleIdleTimeout(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			unregisterReceiver(featureReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MyApplication.cancelIdleTimeout(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
			try {
				if (pjsua.call_get_count() > 0 && CallManager.foregroundCall != null) {
					CallStateManager.updateScreen(CallManager.foregroundCall.getCallIndex());
				}
			} catch (Exception e) {
			}
		}

		// Runs on every resume, so the rows are rebuilt and a query may start each time.
		loadItems();
	}

	private void loadItems() {
		
		buildItems();
		CfwItemAdapter adapter = new CfwItemAdapter(
				this, 
				this, 
				items);

		// The adapter is installed only when an account is registered; otherwise the list is empty
		// and getListAdapter returns null.
		if (AccountManager.registeredAccount != null) {
			setListAdapter(adapter);
			
		} else {
			setListAdapter(null);
		}
		
		ListView lv = getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setItemsCanFocus(false);
		lv.setFocusable(true);
		lv.setClickable(true);
	}

	private void buildItems() {
		items = new ArrayList();
		
		Resources res = getResources();

		items.add(new CfwItem(this,
				CfwMode.REGISTERED,
				res.getString(StringIds.cfwRegistered),
				true));
		items.add(new CfwItem(this,
				CfwMode.ALWAYS,
				res.getString(StringIds.cfwAlways),
				false));
		items.add(new CfwItem(this,
				CfwMode.DISABLED,
				res.getString(StringIds.cfwDisabled),
				false));

		// Runs after all three rows are added, so refreshItems can iterate over them.
		checkRegisteredState();
	}
	

	/**
	 * Releases a pending feature call when the screen is left
	 */
	@Override
	protected void onPause() {
		logDebug("onPause", "entered");
		super.onPause();
		
		// When a feature call was started, leaving the screen hangs it up.
		if (pendingCheck) {
			reregisterPendingFeatures();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	
		switch (id) {
		
		case 0:
			// removeDialog before each showDialog(0) forces this case to run again, so every
			// feature call sets the flag.
			pendingCheck = true;
			
			if (AppConfig.useCustomProgressDialog) {
				dialog = new TitleMessageDialog(
						this, 
						"",
						"");
				
			} else {
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage("");
				// The dialog cannot be cancelled with back or by touching outside; key events go
				// to CfwKeyListener.
				dialog.setCancelable(false);
				((ProgressDialog)dialog).setIndeterminate(true);
			}
			
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new CfwKeyListener(this));

			// Stored so the isShowing guard in the feature methods can see it.
			this.dialog = dialog;

			break;

		case 1:

			String msg = this.getString(StringIds.cfwInfo);

			if (AppConfig.useCustomDialog) {
				MessageDialog d = new MessageDialog(
						this, 
						AppConfig.appTitle, 
						msg);
				d.addButton(getString(StringIds.ok)).setOnClickListener(new CfwConfirmListener(
						this,
						d));
				
				dialog = d;
				
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(AppConfig.appTitle)
					.setIcon(DrawableRes.appIcon)
					.setMessage(msg)
					.setPositiveButton(StringIds.close, new CfwDialogClickListener(this))
					.setCancelable(false);
				
				dialog = builder.create();	
			}

			break;
		}

		return dialog;
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.callForward);

		statusView = (TextView) findViewById(ViewIds.titleText);
		statusView.setText(StringIds.cfwTitle);

		if (CallManager.sipCallIds != null) {
			CallManager.sipCallIds.clear();
		}
	}

	/**
	 * check the current state of cfw when the list is loaded
	 * if the status is null (not yet queried), query the server
	 */
	private void checkRegisteredState() {

		// Nothing happens without a forwarding code. If a query timer already exists, the rows are
		// set from the current flags. Otherwise a registered-forwarding query is placed, unless a
		// dialog is showing or the activity is finishing.
		if (!TextUtils.isEmpty(AppConfig.hlrForwardingCode)) {
			if (CallManager.cfwQueryTimer != null) {
				refreshItems();

			} else if ((dialog == null || !dialog.isShowing()) && !isFinishing()) {
				performFeatureCall(CallForwardAction.QUERY_REGISTERED);
				this.removeDialog(0);
				this.showDialog(0);
			}
		}
	}

	/**
	 * Set the currently selected values
	 */
	private void refreshItems() {
		CfwMode mode = CfwMode.DISABLED;
		
		// The first test reduces to mediaFlag alone. Media set gives ALWAYS, only ringing set
		// gives REGISTERED, and neither gives DISABLED. For example, ringing true and media false
		// select REGISTERED.
		if ((CallManager.ringingFlag && CallManager.mediaFlag) || CallManager.mediaFlag) {
			mode = CfwMode.ALWAYS;
			
		} else if (CallManager.ringingFlag) {
			mode = CfwMode.REGISTERED;
		}
		
		for (int i = 0; i < items.size(); i++) {
			CfwItem item = (CfwItem) items.get(i);
			item.setSelected(item.getMode() == mode);
		}

		// The adapter is null when no account is registered.
		if (getListAdapter() != null) {
			((BaseAdapter)getListAdapter()).notifyDataSetInvalidated();
		}
	}

	private void activateRegistered() {

		// Activation needs both a code and a forwarding number, while deactivation needs only the
		// code.
		if (!TextUtils.isEmpty(AppConfig.hlrForwardingCode) &&
				!TextUtils.isEmpty(AppConfig.hlrForwardingNumber) &&
				(dialog == null || !dialog.isShowing()) &&
				!isFinishing()) {
			performFeatureCall(CallForwardAction.ACTIVATE_REGISTERED);
			this.removeDialog(0);
			this.showDialog(0);
		}
	}

	private void deactivateRegistered() {

		if (!TextUtils.isEmpty(AppConfig.hlrForwardingCode) &&
				(dialog == null || !dialog.isShowing()) &&
				!isFinishing()) {
			performFeatureCall(CallForwardAction.DEACTIVATE_REGISTERED);
			this.removeDialog(0);
			this.showDialog(0);
		}
	}

	private void activateAlways() {

		if (!TextUtils.isEmpty(AppConfig.hlrUncondForwardingCode) &&
				!TextUtils.isEmpty(AppConfig.hlrForwardingNumber) &&
				(dialog == null || !dialog.isShowing()) &&
				!isFinishing()) {
			performFeatureCall(CallForwardAction.ACTIVATE_ALWAYS);
			this.removeDialog(0);
			this.showDialog(0);
		}
	}

	private void deactivateAlways() {

		if (!TextUtils.isEmpty(AppConfig.hlrUncondForwardingCode) &&
				(dialog == null || !dialog.isShowing()) &&
				!isFinishing()) {
			performFeatureCall(CallForwardAction.DEACTIVATE_ALWAYS);
			this.removeDialog(0);
			this.showDialog(0);
		}
	}

	private void performFeatureCall(CallForwardAction action) {
		logDebug("makeFeatureCall", 
				"action: " + action.toString());
		
		// The action is stored before the call is placed.
		CallManager.callListener = action;
		
		switch (action) {

		case QUERY_REGISTERED:
			CallManager.placeCall(CallManager.localCfwQueryCode, context);
			break;

		case ACTIVATE_REGISTERED:
			CallManager.placeCall(CallManager.localCfwActivateCode, context);
			break;

		case DEACTIVATE_REGISTERED:
			CallManager.placeCall(CallManager.localCfwDeactivateCode, context);
			break;

		case QUERY_ALWAYS:
			CallManager.placeCall(CallManager.remoteCfwQueryCode, context);
			break;

		case ACTIVATE_ALWAYS:
			CallManager.placeCall(CallManager.remoteCfwActivateCode, context);
			break;

		case DEACTIVATE_ALWAYS:
			CallManager.placeCall(CallManager.remoteCfwDeactivateCode, context);
			break;
			
		default:
			break;
		}
	}

	private void registerFeatureReceivers() {
		registerReceiver(featureReceiver, 
				new IntentFilter(
						SipMessageReceiver.CFW_REGISTERED_RESPONSE_ACTION));
		registerReceiver(featureReceiver, 
				new IntentFilter(
						SipMessageReceiver.CFW_ALWAYS_RESPONSE_ACTION));
		registerReceiver(featureReceiver, 
				new IntentFilter(
						CallManager.cfwInviteErrorAction));
		registerReceiver(featureReceiver, 
				new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION"));
	}

	private static void logDebug(String method, String message) {
	}

	/**
	 * Called in onPause to hang up the feature call if one is still active
	 */
	private void reregisterPendingFeatures() {
		
		// Does nothing while the client is offline; otherwise it hangs up the single call if pjsua
		// reports one.
		if (!NetworkStateManager.isClientConnected()) {
			return;
		}
		
		if (pjsua.call_get_count() > 0 && CallManager.getSingleCall() != null) {
			CallManager.hangupCall(CallManager.getSingleCall().getCallIndex(), null);
		}
	}
	

	public void finish() {
		super.finish();
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		CfwItemAdapter adapter = (CfwItemAdapter) l.getAdapter();
		CfwItem item = (CfwItem) adapter.getItem(position);

		// Tapping the mode already in effect does nothing. DISABLED with both flags set
		// deactivates only registered forwarding in this tap.
		switch (item.getMode()) {

		case ALWAYS:
			if (!CallManager.mediaFlag) {
				activateAlways();
			}
			break;

		case REGISTERED:
			if (!CallManager.ringingFlag) {
				activateRegistered();
			}
			break;

		case DISABLED:
			if (CallManager.ringingFlag || CallManager.mediaFlag) {
				if (CallManager.ringingFlag) {
					deactivateRegistered();

				} else if (CallManager.mediaFlag) {
					deactivateAlways();
				}
			}
			break;
		}
	}

	public static void refreshItems(CfwActivity activity) {
		activity.refreshItems();
	}

	public static boolean setPendingCheck(CfwActivity activity, boolean pendingCheck) {
		activity.pendingCheck = pendingCheck;
		return pendingCheck;
	}
}
