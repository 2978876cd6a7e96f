/*
 * When the progress dialog is cancelled, this cancels screen.loadTask if one is set and clears the
 * screen's loading flag, reaching the screen through the task.
 */
package unnamed;

import android.content.DialogInterface;

class ProgressCancelListener2 implements
		android.content.DialogInterface.OnCancelListener {
	final ContactLookupTask task;
	ProgressCancelListener2(ContactLookupTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
        if(task.screen.loadTask != null){task.screen.loadTask.cancel(true);}
        task.screen.loading = false;
	}
}
