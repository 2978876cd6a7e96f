/*
 * Shows the StringIds.toastMessage string as a short toast through AppConfig.context, which must
 * be set when this runs.
 */
package unnamed;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
	@Override
	public void run() {
		int dialog_message_id = StringIds.toastMessage;
		Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(dialog_message_id), Toast.LENGTH_SHORT).show();
	}
}
