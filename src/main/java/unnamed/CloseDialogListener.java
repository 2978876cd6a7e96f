package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the given dialog.
 */
class CloseDialogListener implements View.OnClickListener {

  //~ Instance fields

  final Dialog dialog;
  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new CloseDialogListener object.
   */
  CloseDialogListener(
    TwelveKeyDialerDialogFragment fragment, Dialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  //~ Methods

  @Override public void onClick(View v) {
    // Choosing No only closes the dialog, and the dialer keeps running.
    dialog.dismiss();
  }
}
