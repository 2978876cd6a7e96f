/*
 * Shows one of two bundled legal texts on a title-less screen. The LegalDocument in the
 * "extra_type" extra picks both the title string and the raw resource that readNoticeText streams,
 * line by line, into the text view. While alive, the activity publishes itself through the static
 * activeContext and listens for the app-wide kill broadcast. On resume it refreshes the in-call
 * screen when a registered call is active, and onStop schedules the application's idle timeout.
 */
package tj.tcell.client.android.phone.common.ui.about;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.pjsip.pjsua.pjsua;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.utils.BaseTopLevelActivity;

import unnamed.CallManager;
import unnamed.CallStateManager;
import unnamed.KillAppReceiver;
import unnamed.LegalDocument;
import unnamed.AppLog;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.ResIdsColor;
import unnamed.StringIds;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;

public class LegalNoticesActivity extends BaseTopLevelActivity {
	
	private TextView titleView,legalTextView;
	private LegalDocument noticeType;
	/**
	 * Points at the live instance from onCreate onward; onDestroy clears it only while it still
	 * points here, so a newer instance that already took over is not wiped.
	 */
	public static Context activeContext;
	
	/**
	 * Registered once in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private BroadcastReceiver killAppReceiver = new KillAppReceiver(this);
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		activeContext = LegalNoticesActivity.this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.legalNoticesLayout);
		registerKillReceiver();
		
		Intent intent = getIntent();
		noticeType = (LegalDocument) intent.getSerializableExtra("extra_type");
		
		titleView = (TextView) findViewById(ViewIds.titleViewId);
		// Any value other than TERMS_OF_SERVICE, including a missing extra that casts to null,
		// gets the legal notices title; readNoticeText uses the same test, so the title and the
		// text always match.
		if(noticeType == LegalDocument.TERMS_OF_SERVICE){
			titleView.setText(StringIds.termsOfServiceText);
		}else{
			titleView.setText(StringIds.legalNoticeText);
		}
		
		legalTextView = (TextView) findViewById(ViewIds.legalTextViewId);
		
		// read raw text and display on text view
		StringBuilder builder = readNoticeText();
		legalTextView.setText(builder.toString());
	}
	
	private void registerKillReceiver() {
		IntentFilter filter = new IntentFilter("tj.tcell.android.KILL_THE_APP_ACTION");
		registerReceiver(killAppReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logScreen(this);
		 if( RegistrationManager.registrationState == RegistrationState.REGISTERED )
		 {
			 try
			 {
				 // Refreshes only when pjsua reports at least one call and a foreground call
				 // object exists; any exception from the native call is swallowed so that resume
				 // still completes.
				 if( pjsua.call_get_count() > 0 && CallManager.foregroundCall != null )
				 {
					 CallStateManager.updateScreen(CallManager.foregroundCall.getCallIndex());
				 }
			 }
			 catch(Exception e)
			 {
				 
			 }
		 }
	}
	
	/**
	 * Re-joins lines with '\n', so "a\r\nb" comes back as "a\nb\n" with a trailing newline; on an
	 * IOException the lines read so far are returned, and the stream is closed in either case.
	 */
	private StringBuilder readNoticeText(){
		InputStream inputStream = null;
		
		if(noticeType == LegalDocument.TERMS_OF_SERVICE){
			inputStream = getResources().openRawResource(ResIdsColor.termsOfServiceRes);
		}else{
			inputStream = getResources().openRawResource(ResIdsColor.legalNoticesRes);
		}
		
		StringBuilder builder = new StringBuilder();
		BufferedReader br = null;
		
		try {
			br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = br.readLine()) != null) {
				builder.append(line);
				builder.append('\n');
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return builder;
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		unregisterReceiver(killAppReceiver);
		MyApplication.bringInCallToFront(this);
		if (activeContext == this) {
			activeContext = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.scheduleIdleTimeout(this);
	}
	
}
