/*
 * Shows an about screen with the client version, a store link, two legal-document links and a
 * debug panel that starts hidden. The kill-app receiver is registered in onResume and unregistered
 * in onDestroy. The idle timeout is scheduled in onStop and cancelled in onDestroy. onCreate and
 * onResume clear AppStarter.initDone, and openStorePage sets it just before leaving for the store.
 * The version view's listener is built with this activity, and the static helpers let outside code
 * read and bump the click counter and fill the debug panel.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.about.LegalNoticesActivity;
import tj.tcell.client.android.phone.common.ui.utils.BaseTopLevelActivity;

import unnamed.AboutClickListener;
import unnamed.AppConfig;
import unnamed.AppStarter;
import unnamed.AccountManager;
import unnamed.BuddyManager;
import unnamed.CallManager;
import unnamed.CallStateFlags;
import unnamed.CallStateManager;
import unnamed.KillAppReceiver3;
import unnamed.LayoutIds;
import unnamed.LegalDocument;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.StringIds;
import unnamed.ViewIds;

public class AboutActivity extends BaseTopLevelActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView versionView;
	private TextView rateAppView;
	private TextView termsView;
	private TextView privacyView;
	private TextView debugInfoView;
	/**
	 * Reset to zero in onStart; read and changed only through getClickCount and
	 * incrementClickCount.
	 */
	private int clickCount = 0;
	
	/**
	 * Built with this activity; it receives the kill-app action only after registerKillReceiver
	 * runs in onResume.
	 */
	private BroadcastReceiver killReceiver = new KillAppReceiver3(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		// Cleared here and again in onResume; only openStorePage sets it to true.
		AppStarter.initDone = false;
	}
	
	/**
	 * Register receivers
	 */
	private void registerKillReceiver() {
		registerReceiver(killReceiver, new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION"));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		MyApplication.scheduleIdleTimeout(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example when the activity is destroyed before its first onResume, so the
		// error is caught and printed.
		try {
			unregisterReceiver(killReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}

		MyApplication.cancelIdleTimeout(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		registerKillReceiver();

		// The call screen is refreshed only while SIP registration is REGISTERED, pjsua reports at
		// least one call and a foreground call exists. Any exception from the native call count or
		// the refresh is swallowed.
		if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
			try {
				if (pjsua.call_get_count() > 0 && CallManager.foregroundCall != null) {
					CallStateManager.updateScreen(CallManager.foregroundCall.getCallIndex());
				}
			} catch (Exception e) {
			}
		}
		
		AppStarter.initDone = false;
	}

	private void initViews() {
		try {
			// requestWindowFeature must run before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(LayoutIds.about);

			titleView = (TextView) findViewById(ViewIds.titleText);
			titleView.setText(StringIds.aboutTitle);

			versionView = (TextView) findViewById(ViewIds.versionText);
			versionView.setText("v. " + AppConfig.clientVersionString);
			
			rateAppView = (TextView) findViewById(ViewIds.rateApp);
			rateAppView.setOnClickListener(this);

			termsView = (TextView) findViewById(ViewIds.termsOfService);
			termsView.setOnClickListener(this);

			privacyView = (TextView) findViewById(ViewIds.privacyPolicy);
			privacyView.setOnClickListener(this);

		} catch (RuntimeException e) {
			e.printStackTrace();
			finish();
		}
		
		// The version view gets its own listener bound to this activity, so onClick never sees its
		// clicks.
		versionView.setOnClickListener(new AboutClickListener(this));

		debugInfoView = (TextView) findViewById(ViewIds.debugInfo);
		// Stays hidden until updateDebugInfo fills it and makes it visible.
		debugInfoView.setVisibility(View.GONE);
	}

	/**
	 * Shows profile, state and last notification details in the debug view
	 */
	private void updateDebugInfo() {
		// Builds "username|domain", a blank line, the call state name, a blank line, then the last
		// notification stored under "lst_rcvd_ntf". For example, "100|host\n\nIDLE\n\nnull" is the
		// text when no notification is stored, because the string "null" is the default. A failure
		// in the first or last block drops only that block.
		StringBuilder sb = new StringBuilder();

		try {
			sb.append(BuddyManager.myProfile.getProfile().getUsername());
			sb.append("|");
			sb.append(AccountManager.getCurrentAccount().getDomain());
		} catch (Exception e) {
		}

		sb.append("\n");
		sb.append("\n");
		sb.append(CallStateFlags.stateName);

		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(AppConfig.context);
			String lastNtf = settings.getString("lst_rcvd_ntf", "null");
			sb.append("\n");
			sb.append("\n");
			sb.append(lastNtf);

		} catch (Exception e) {
		}

		debugInfoView.setText(sb.toString());
		debugInfoView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Each time the screen becomes visible, the panel is hidden and the counter is set back to
		// zero.
		debugInfoView.setVisibility(View.GONE);
		
		clickCount = 0;
	}
	

	public void onClick(View view) {
		int id = view.getId();

		// Matches the clicked view's id against the three link views, and at most one branch runs.
		if (id == rateAppView.getId()) {
			openStorePage();
			return;
		}

		if (id == termsView.getId()) {
			openLegalDocument(LegalDocument.TERMS_OF_SERVICE);
			return;
		}

		if (id == privacyView.getId()) {
			openLegalDocument(LegalDocument.PRIVACY_POLICY);
			return;
		}

	}

	private void openLegalDocument(LegalDocument type) {

		Intent browserIntent = new Intent(this, LegalNoticesActivity.class);
		browserIntent.putExtra("extra_type", type);
		// CLEAR_TOP reuses an existing LegalNoticesActivity in the task and clears the activities
		// above it, instead of stacking a new copy.
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(browserIntent);
	}

	private void openStorePage() {

		AppStarter.initDone = true;
		
		try {
			// The market: URI is tried first. If no app handles it, ActivityNotFoundException
			// leads to the web store URL with the same package id.
			startActivity(
					new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + 
									AppConfig.packageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(
					new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + 
									AppConfig.packageName)));
		}
	}

	public static int getClickCount(AboutActivity activity) {
		return activity.clickCount;
	}

	/**
	 * Increments the click count and returns its previous value
	 */
	public static int incrementClickCount(AboutActivity activity) {
		// Post-increment: the first call after onStart returns 0 and leaves the count at 1.
		return activity.clickCount++;
	}

	public static void showDebugInfo(AboutActivity activity) {
		activity.updateDebugInfo();
	}
}
