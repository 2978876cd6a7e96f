/*
 * Starts a sync from a button in a dialog. It closes that dialog and shows a spinner progress
 * dialog that is held statically in ContactListActivity. It then runs ThreadedSyncTask and records
 * it as the activity's running task. The task receives this listener so it can reach the host's
 * activity.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class StartSyncClickListener implements android.view.View.OnClickListener {

   final DialogHost owner;
   final Dialog dialog;

   StartSyncClickListener(DialogHost contactDialogFragment, final Dialog dialog) {
      owner = contactDialogFragment;
      this.dialog = dialog;
   }

   @Override
   public void onClick(final View view) {
      dialog.dismiss();

      // The progress dialog cannot be cancelled, not even by touching outside it, so it stays
      // until other code dismisses it.
      ContactListActivity.setProgressDialog(new ProgressDialog(owner.activity));
      ContactListActivity.getProgressDialog().setMessage(owner.getResources()
          .getString(StringIds.progressMessage));
      ContactListActivity.getProgressDialog()
          .setProgressStyle(ProgressDialog.STYLE_SPINNER);
      ContactListActivity.getProgressDialog().setCancelable(false);
      ContactListActivity.getProgressDialog().setCanceledOnTouchOutside(false);
      ContactListActivity.getProgressDialog().show();

      // If the executor rejects the task, execute throws before setRunningTask is called. The
      // stack trace is printed, no task is recorded, and the progress dialog remains on screen.
      try {
         ContactListActivity.setRunningTask(owner.activity,
                                      new ThreadedSyncTask(
                                          this).execute(new Void[0]));
      } catch (final RejectedExecutionException e) {
         e.printStackTrace();
      }
   }
}
