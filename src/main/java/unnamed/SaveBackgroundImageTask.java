/*
 * Saves an image file path as a contact's background in shared preferences on a worker thread,
 * then reports the outcome on the UI thread. The background step stores the path only if the file
 * exists and records whether commit() succeeded. On success onPostExecute shows a toast and
 * broadcasts; otherwise it only broadcasts, and onCancelled also broadcasts.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

final class SaveBackgroundImageTask extends AsyncTask<Void, Integer, Void> {

	final String filePath;
	final String prefKey;
	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask makes that write visible
	 * to the UI thread.
	 */
	private boolean saved;
	
	SaveBackgroundImageTask(String filePath, String prefKey){
		this.filePath = filePath;
		this.prefKey = prefKey;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return saveBackgroundPath(params);
	}

	@Override
	protected void onCancelled() {
		Utils.sendBroadcastAction(ImManager.imSessionBgSetAction);
	}

	@Override
	protected void onPostExecute(Void result) {
		if (saved) {
			this.notifyFinished(result);
		} else {
			// The broadcast still tells a waiting screen that the save has ended.
			Utils.sendBroadcastAction(ImManager.imSessionBgSetAction);
		}
	}
	
	protected Void saveBackgroundPath(Void... params) {
		try {
			File file = new File(filePath);
			
			// A missing file stores nothing, and onPostExecute then only broadcasts, without the
			// toast.
			if (file.exists()) {
				final SharedPreferences shared = AppConfig.context.getSharedPreferences("com.argela.tcell_PREF_NAME_FOR_IM_BACKGROUND", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = shared.edit();
				
				edit.putString(prefKey, filePath);
				saved = edit.commit();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
			return null;
	}
	
	protected void notifyFinished(Void result) {
		Utils.sendBroadcastAction(ImManager.imSessionBgSetAction);
		Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.backgroundSetMessage), Toast.LENGTH_SHORT).show();
	}
}
