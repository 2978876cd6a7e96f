/*
 * Registers the device for Google Cloud Messaging on a background thread and persists the returned
 * ID. The GoogleCloudMessaging instance is created lazily and kept in RegistrationManager for
 * reuse. On success the ID goes into CallStateFlags.stateName, the flag is set and
 * RegistrationManager stores the ID; an IOException leaves all three untouched. The resulting
 * message is logged on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class GcmRegisterTask extends AsyncTask<Void, Void, String> {
    final Context context;

    GcmRegisterTask(Context context) {
        this.context = context;
    }

    protected String doInBackground(Void... params) {

        String msg = "";
        RegistrationManager.logInfo("registerInBackground - doInBackground", "entered");
        try {
            if (RegistrationManager.gcmInstance == null) {
                RegistrationManager.gcmInstance = GoogleCloudMessaging.getInstance(context);
            }

            String senderId = AppConfig.senderId;
            RegistrationManager.logInfo("registerInBackground - senderId: ", senderId);
            CallStateFlags.stateName = RegistrationManager.gcmInstance.register(senderId);

            msg = "Device registered, registration ID=" + CallStateFlags.stateName;

            CallStateFlags.flag = true;

            /* persist the registration ID */
            RegistrationManager.storeRegistrationId(context, CallStateFlags.stateName);
        } catch (IOException ex) {
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }

    protected void onPostExecute(String msg) {

        RegistrationManager.logInfo("registerInBackground - onPostExecute", msg);
    }
}
