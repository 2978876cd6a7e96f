/*
 * Handles the positive button of the builder-style unblock prompt. It closes the prompt and shows
 * a spinner that cannot be cancelled, stored through TwelveKeyDialer's static progress-dialog
 * accessor. It then posts a message with what set to 0 to the dialer's handler, due in 15 seconds.
 * Finally it starts a ConfirmRequestTask, which reads lookupNumber back from this listener.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Message;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Shows a progress dialog, schedules its timeout and starts the request.
 */
class ConfirmClickListener4 implements DialogInterface.OnClickListener {

  //~ Instance fields

  final TwelveKeyDialerDialogFragment fragment;
  /**
   * The contact to unblock. ConfirmRequestTask reads it on its background thread and skips the
   * request when it is null.
   */
  final Buddy lookupNumber;

  //~ Constructors

  /**
   * Creates a new ConfirmClickListener4 object.
   */
  ConfirmClickListener4(
    TwelveKeyDialerDialogFragment fragment, Buddy lookupNumber) {
    this.fragment = fragment;
    this.lookupNumber = lookupNumber;
  }

  //~ Methods

  @Override public void onClick(DialogInterface dialog, int id) {
    dialog.dismiss();

    // The dialog is kept in a static slot so that other code reading the same accessor can dismiss
    // it later.
    TwelveKeyDialer.setProgressDialog(new ProgressDialog(fragment.dialer));
    TwelveKeyDialer.getProgressDialog().setMessage(fragment.getResources().getString(StringIds.pleaseWaitMessage));
    TwelveKeyDialer.getProgressDialog().setProgressStyle(ProgressDialog.STYLE_SPINNER);
    TwelveKeyDialer.getProgressDialog().setCancelable(false);
    TwelveKeyDialer.getProgressDialog().setCanceledOnTouchOutside(false);
    TwelveKeyDialer.getProgressDialog().show();

    Message myMessage = new Message();
    myMessage.what = 0;
    // The what-0 message with a 15000 ms delay acts as the request timeout. It is posted before
    // the task starts, so it is armed even if execute is rejected.
    TwelveKeyDialer.getHandler(fragment.dialer).sendMessageDelayed(myMessage, 15000);

    try {
      // A rejected execution is only logged, so the spinner stays up until something else
      // dismisses it.
      new ConfirmRequestTask(this).execute();
    } catch (RejectedExecutionException e) {
      e.printStackTrace();
    }
  }
}
