/*
 * Wakeful receiver that stores a text summary of each push intent under the "lst_rcvd_ntf"
 * preference. It then retargets the same intent at GCMIntentService and starts it while holding a
 * wake lock, which GCMIntentService releases when it finishes. Failures while writing the summary
 * are swallowed, so forwarding still happens.
 */
package tj.tcell.client.android.phone.chigap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Date;

import unnamed.AppConfig;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver
{


    @Override
    public void onReceive(Context context, Intent intent)
    {


        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
            SharedPreferences.Editor edit = prefs.edit();
            StringBuilder sb = new StringBuilder("Received: ");
            sb.append(new Date().toString());

            if (intent != null) {
                try {
                    if (intent.getExtras() != null) {
                        Bundle vrb = intent.getExtras();

                        for (String key : vrb.keySet()) {
                            // Each extra is appended as "key: value," in keySet order, directly
                            // after the date with no separator. For example, extras from=x and
                            // body=y give "Received: <date>from: x,body: y,".
                            sb.append(key).append(": ").append(vrb.get(key)).append(",");
                        }
                    }
                } catch (Exception e) {

                }
            }
            edit.putString("lst_rcvd_ntf", sb.toString());
            edit.commit();
        }
        catch (Exception ex)
        {
        }

        // setComponent rewrites the received intent's own target, so the service receives the
        // original extras unchanged.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMIntentService.class.getName());

        // Start the service, keeping the device awake while it is launching.

        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }





}
