/*
 * Shows a message dialog over the lock screen, with text taken from the launching intent's
 * "dialogMsg" extra. showNotificationDialog runs from onCreate and again from onNewIntent. It
 * acquires a shared screen-dim wake lock, sets window flags to wake the screen and show over the
 * keyguard, disables the keyguard, and shows dialog 0, which onCreateDialog builds with dismiss
 * and return-to-client buttons. onStop re-enables the keyguard and releases the wake lock, and the
 * delete receiver is registered in onResume and unregistered in onPause.
 */
package tj.tcell.client.android.phone.common.ui.call;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import tj.tcell.client.android.common.src.application.MyApplication;

import unnamed.AppConfig;
import unnamed.AppLog;
import unnamed.AppStarter;
import unnamed.DeleteActionReceiver;
import unnamed.DismissNotificationListener;
import unnamed.MessageDialog;
import unnamed.ReturnToClientClickListener;
import unnamed.StringIds;

public class NotificationDialogActivity extends Activity {

    /*
    	Shows a dialog on pop up. This activity disables the keyguard that
    	appears when the device is locked, and acquires a wake lock to keep
    	the device awake while the dialog is shown, so that the dialog can be
    	shown when the device is locked.
     */

    private static final String LOG_TAG = AppConfig.appName;
    private boolean keyguardDisabled = false;
    private KeyguardManager.KeyguardLock keyguardLock;
    private KeyguardManager keyguardManager;
    /**
     * Registered only between onResume and onPause, so each unregisterReceiver call has a matching
     * registration and does not throw.
     */
    private BroadcastReceiver deleteReceiver = new DeleteActionReceiver(this);

    public static void logEvent(String method, String log) {
        logMessage(method, log);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNotificationDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(deleteReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logScreen(this);
        registerDeleteReceiver();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        logMessage("onNewIntent", "entered");
        this.setIntent(newIntent);
        // The dialog is built anew, so it shows the new intent's message.
        removeDialog(0);
        showNotificationDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // keyguardDisabled is set in showNotificationDialog, so the keyguard is re-enabled only
        // after a disableKeyguard call on the same lock.
        if (keyguardDisabled)
            keyguardLock.reenableKeyguard();
        releaseWakeLock();
        MyApplication.scheduleIdleTimeout(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.bringInCallToFront(this);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        String dialogText;
        Dialog dialog = null;
        switch (dialogId) {
            case 0:
                dialogText = "";
                // With no extras the text stays empty, while extras lacking "dialogMsg" make
                // getStringExtra yield null. Any dialog id other than 0 returns a null dialog.
                if (getIntent().getExtras() != null) {
                    dialogText = getIntent().getStringExtra("dialogMsg");
                    logMessage("init", "dialogMsg: " + dialogText);
                }
                dialog = new MessageDialog(this, AppConfig.appTitle, dialogText);
                ((MessageDialog) dialog).addButton(this.getString(StringIds.dismiss)).setOnClickListener(new DismissNotificationListener(this));
                ((MessageDialog) dialog).addButton(this.getString(StringIds.returnToClient)).setOnClickListener(new ReturnToClientClickListener(this));
        }

        return dialog;
    }

    private void showNotificationDialog() {
        // To make it possible to show dialog when device is locked
        acquireWakeLock();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The keyguard lock is created once and reused, so a later call from onNewIntent disables
        // the same lock that onStop re-enables.
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock(getPackageName() + ".keyguardLock");
        }
        keyguardDisabled = true;
        keyguardLock.disableKeyguard();

        // A finishing activity shows no dialog, but the flags and locks above are still applied
        // and onStop still releases them.
        if (!isFinishing())
            showDialog(0);
    }

    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock lives in a static field of AppStarter and is shared beyond this activity.
        // It is not reference counted, so one release in onStop undoes any number of acquires, and
        // the isHeld check skips redundant acquires.
        if (AppStarter.wakeLock == null) {
            AppStarter.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NotificationDialogActivity");
            AppStarter.wakeLock.setReferenceCounted(false);
        }
        if (!AppStarter.wakeLock.isHeld())
            AppStarter.wakeLock.acquire();
    }

    private void releaseWakeLock() {
        // Releases only a held lock, so repeated onStop calls do nothing once it is released.
        if (AppStarter.wakeLock != null && AppStarter.wakeLock.isHeld())
            AppStarter.wakeLock.release();
    }

    private void registerDeleteReceiver() {
        logMessage("initReceiver", "entered");
        // Listens for broadcasts with the action "delete", and DeleteActionReceiver holds this
        // activity to act on them.
        this.registerReceiver(deleteReceiver, new IntentFilter("delete"));
    }

    private static void logMessage(String aMethod, String aMessage) {
    }

}
