/*
 * Background worker for push intents forwarded by GCMBroadcastReceiver. It sets up crash reporting
 * and logging, asks GoogleCloudMessaging for the message type, and for "gcm" messages reads body,
 * nType, from and fromKey from the extras. When body, nType and fromKey are all non-empty,
 * handleNotification maps the numeric nType to a message, alert or general notification, or to a
 * push re-registration. The finally block releases the receiver's wake lock once the handling
 * inside the try returns or throws.
 */
package tj.tcell.client.android.phone.chigap;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import java.util.List;

import unnamed.AppConfig;
import unnamed.AppLog;
import unnamed.Utils;
import unnamed.BuddyManager;
import io.fabric.sdk.android.Fabric;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import unnamed.ImManager;
import unnamed.NotificationHelper;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;

public class GCMIntentService extends IntentService {

    private static final String tag = AppConfig.appName;

    public GCMIntentService() {
        // The name passed to super labels the IntentService's worker thread.
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        AppLog.init(this);
        if (isAppInForeground(this.getApplicationContext()))
        {
            if (RegistrationManager.registrationState == RegistrationState.REGISTERED)
            {
            };
        }
        else
        {
            if (RegistrationManager.registrationState == RegistrationState.REGISTERED)
            {
            };
        }

        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // completeWakefulIntent below runs whatever the extras hold.
        try
        {
        // An empty bundle skips all handling and goes straight to the finally block.
        if (!extras.isEmpty()) // if received extras are not empty
        {
            /**
             * Filter messages based on message type; only push messages are handled.
             */
            if ("send_error".equals(messageType)) {
            }
            else if ("deleted_messages".equals(messageType)) {
            }
            else if ("gcm".equals(messageType))
            {


                log("onHandleIntent", "msg: " + extras.toString());

                String msg = extras.getString("body");
                String nType = extras.getString("nType");
                String from = extras.getString("from");
                String fromKey = extras.getString("fromKey");
                AppLog.i("onHandleIntent", "STEP body: " + msg+ ", from: " + from+ ", nType: " + nType + ", fromKey: " + fromKey);
                // The sender passed on comes from fromKey, not from. A missing from does not block
                // a notification, but a missing body, nType or fromKey drops the message silently.
                if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(nType) && !TextUtils.isEmpty(fromKey))
                {
                    handleNotification(msg, nType, BuddyManager.stripSipPrefix(fromKey));
                }



            }
        }
        }
        finally
        {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void handleNotification(String msg, String nType, String from)
    {
        AppConfig.initFromContext(getApplicationContext());


        try
        {
            // nType is parsed again for each comparison. The values 0, 3, 4, 5 and 7 give message
            // notifications, 1 gives an alert, 2 gives a push re-registration, and any other
            // integer gives a general notification.
            if (Integer.parseInt(nType) == 0 || Integer.parseInt(nType) == 3 || Integer.parseInt(nType) == 4 ||
                    Integer.parseInt(nType) == 5 || Integer.parseInt(nType) == 7)
            {
                // A message is shown and counted unless its sender equals ImManager.defaultSender.
                // For example, nType "3" from "alice" while defaultSender is "alice" shows nothing
                // and leaves the count unchanged.
                if (ImManager.defaultSender == null || (ImManager.defaultSender != null && !from.equals(ImManager.defaultSender)))
                {
                    NotificationHelper.showMessageNotification(from, msg, Integer.parseInt(nType), true);
                    Utils.updateNotificationCount(1);
                }
            }
            else if (Integer.parseInt(nType) == 1)
            {
                NotificationHelper.showAlertNotification(msg, true);
                Utils.updateNotificationCount(1);
            }
            else if (Integer.parseInt(nType) == 2)
            {
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                // Re-registration is skipped while a call is off-hook, so an nType 2 message
                // arriving during a call has no effect.
                if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK)
                {
                    AppLog.i("Reg", "STEP register for push 1");
                    NotificationHelper.registerForPush(getApplicationContext());
                }
            }
            else
            {
                // Unlike the message and alert cases, a general notification does not increment
                // the notification count.
                NotificationHelper.showGeneralNotification(msg, true);
            }
        }
        catch (NumberFormatException e)
        {
            // A non-integer nType such as "abc" or " 1" lands here, so no notification is shown.
            e.printStackTrace();
        }


    }


    /**
     * The body is empty, so messages logged through it are discarded.
     */
    private static void log(String methodName, String logMsg)
    {
    }

    /**
     * Treats the app as in the foreground when a running process named exactly after the package
     * has IMPORTANCE_FOREGROUND. A null process list counts as background.
     */
    private boolean isAppInForeground(Context context)
    {
        List<ActivityManager.RunningAppProcessInfo> tasks = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        if (tasks == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo task : tasks) {
            if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == task.importance && task.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


}
