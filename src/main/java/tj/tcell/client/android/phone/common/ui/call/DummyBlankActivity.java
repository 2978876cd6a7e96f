/*
 * Activity that finishes as soon as it is created, first moving the foreground call, if any, to
 * the top in CallStateManager. When destroyed it forwards its own intent to Client if that intent
 * carries a tabTag extra, and it always asks the application to bring the in-call screen forward.
 */
package tj.tcell.client.android.phone.common.ui.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tj.tcell.client.android.common.src.application.MyApplication;

import unnamed.AccountManager;
import unnamed.CallManager;
import unnamed.CallStateManager;
import unnamed.AppLog;

/**
 * Invisible activity started from a status bar notification. It finishes at once
 * and, when the intent carries a tab tag, forwards it to the Client activity.
 **/
public class DummyBlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CallManager.foregroundCall != null) {
            CallStateManager.moveToTop(CallManager.foregroundCall.getCallIndex());
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Starts the application's idle timeout each time this activity stops.
        MyApplication.scheduleIdleTimeout(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((this.getIntent() != null)
                && (this.getIntent().getExtras() != null)
                && (this.getIntent().getExtras().getString("tabTag") != null)) {
            // An incoming-call notification, matched ignoring case, turns AccountManager.enabled
            // on before the intent is forwarded.
            if(this.getIntent().getExtras().getString("notifType") !=null){
                if (this.getIntent().getExtras().getString("notifType").equalsIgnoreCase("incomingCall")) {
                    AccountManager.enabled = true;
                   
                }
            }
        	AppLog.i("IM notif", "STEP notif im received @onDestroy");
            // The original intent is reused with all its extras and redirected to Client;
            // CLEAR_TOP with SINGLE_TOP reuses an existing Client instance on the stack instead of
            // adding a new one.
            Intent intentClient = this.getIntent();
            intentClient.setClass(DummyBlankActivity.this.getApplicationContext(), Client.class);
            intentClient.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            DummyBlankActivity.this.startActivity(intentClient);
        }
        MyApplication.bringInCallToFront(this);
    }
}
