/*
 * Button handler for the custom unblock prompt. It closes that prompt and shows a spinner that
 * cannot be cancelled, through TwelveKeyDialer's static progress-dialog slot. It then posts a
 * what-0 message due in 15 seconds to the dialer's handler. Last, it starts a
 * BackgroundRequestTask that reads lookupNumber from this object. The steps match
 * ConfirmClickListener4, but this listener is attached to a View rather than an AlertDialog
 * button.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Shows a progress dialog, schedules its timeout and starts the request.
 */
class StartProgressClickListener implements View.OnClickListener {

  //~ Instance fields

  final Dialog dialog;
  /**
   * The contact to unblock, read from the background thread; a null value makes the task send
   * nothing.
   */
  final Buddy lookupNumber;
  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new StartProgressClickListener object.
   */
  StartProgressClickListener(
    TwelveKeyDialerDialogFragment fragment, Dialog dialog, Buddy lookupNumber) {
    this.fragment = fragment;
    this.dialog = dialog;
    this.lookupNumber = lookupNumber;
  }

  //~ Methods

  @Override public void onClick(View v) {
    dialog.dismiss();

    TwelveKeyDialer.setProgressDialog(new ProgressDialog(fragment.dialer));
    TwelveKeyDialer.getProgressDialog().setMessage(fragment.getResources().getString(StringIds.pleaseWaitMessage));
    TwelveKeyDialer.getProgressDialog().setProgressStyle(ProgressDialog.STYLE_SPINNER);
    TwelveKeyDialer.getProgressDialog().setCancelable(false);
    TwelveKeyDialer.getProgressDialog().setCanceledOnTouchOutside(false);
    TwelveKeyDialer.getProgressDialog().show();

    Message myMessage = new Message();
    myMessage.what = 0;
    // The delayed what-0 message serves as a 15000 ms timeout for the request and is armed before
    // the task is started.
    TwelveKeyDialer.getHandler(fragment.dialer).sendMessageDelayed(myMessage, 15000);

    try {
      // If the executor rejects the task it is only logged, so the spinner stays up until it is
      // dismissed elsewhere.
      new BackgroundRequestTask(this).execute();
    } catch (RejectedExecutionException e) {
      e.printStackTrace();
    }
  }
}
