/*
 * Cancels all notifications in the background, then on the main thread turns off auto-registration
 * and broadcasts the kill-app action.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

public class KillAppTask extends AsyncTask<Context, Void, Boolean> {
	
	KillAppTask() {
		super();
	}

	@Override
    protected Boolean doInBackground(Context... contexts) {
    	return onExitInBackground(contexts);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        onExitFinished(result);
    }
    
    protected Boolean onExitInBackground(Context... contexts) {
    	// Needs at least one Context passed to execute; only the first is used.
    	boolean cancelled = cancelAllNotifications(contexts[0]);
        return cancelled;
    }
    
    /**
     * Cancels all active notifications.
     */
    private boolean cancelAllNotifications(Context context) {
    	NotificationHelper notHelper = NotificationHelper.getInstance();
		notHelper.cancelAll();
    	// Always returns true, so onExitFinished always receives true and does not read it.
    	return true;
    }
    
    protected void onExitFinished(Boolean result) {
    	RegistrationManager.setAutoRegisterAllowed(false);
    	Utils.sendBroadcastAction("com.example.android.KILL_THE_APP_ACTION");
    }
}
