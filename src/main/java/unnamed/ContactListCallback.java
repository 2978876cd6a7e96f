/*
 * Handler callback for message 0 that stops the contact list's loading and closes the screen. It
 * cancels the running task without interrupting it, dismisses the progress dialog, shows a short
 * disconnected toast and finishes the activity.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class ContactListCallback implements Handler.Callback {

	final ContactListActivity activity;

	public ContactListCallback(ContactListActivity activity) {
		this.activity = activity;
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			if (ContactListActivity.getRunningTask(activity) != null) {
				if (ContactListActivity.getRunningTask(activity).getStatus() == AsyncTask.Status.RUNNING) {
					ContactListActivity.getRunningTask(activity).cancel(false);
				}
			}

			if (ContactListActivity.getProgressDialog() != null) {
				ContactListActivity.getProgressDialog().dismiss();
			}

			Toast
					.makeText(
							activity.getApplicationContext(),
							activity.getResources().getString(
									StringIds.disconnectedMessage),
							Toast.LENGTH_SHORT).show();

			activity.finish();
			break;
		}

		default:
			break;
		}

		// Returning false lets the Handler's own handleMessage run as well after this callback.
		return false;
	}

}
