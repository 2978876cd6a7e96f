package unnamed;

import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

/**
 * Runs 20 s after a lookup starts: a lookup still running then is cancelled and the error
 * dialog is shown. A finished or cancelled lookup leaves the screen as it is.
 */
public class LookupTimeoutTask implements Runnable {

	final AddContactActivity activity;

	public LookupTimeoutTask(AddContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RechargeTaskBase request = activity.lookupRequest;
		if (request != null && !request.isCancelled()
				&& request.getStatus() != AsyncTask.Status.FINISHED && !activity.isFinishing()) {
			request.cancel(true);
			activity.showErrorDialog();
		}
	}
}
