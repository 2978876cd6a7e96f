/*
 * When the progress dialog is cancelled, it cancels the owner fragment's saveTask if there is one;
 * cancel(true) also lets an already running worker thread be interrupted.
 */
package unnamed;

import android.content.DialogInterface;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    final ContactLoadTask3 task;

    TaskCancelListener(ContactLoadTask3 task) {
        this.task = task;
    }

    public void onCancel(DialogInterface dialog)
    {
        if(task.owner.saveTask != null)
            task.owner.saveTask.cancel(true);
    }
}
