package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog, signs out and finishes the dialer.
 */
class FinishClickListener implements View.OnClickListener {

  //~ Instance fields

  final Dialog dialog;
  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new FinishClickListener object.
   */
  FinishClickListener(
    TwelveKeyDialerDialogFragment fragment, Dialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  //~ Methods

  @Override public void onClick(View v) {
    // The order is: close the dialog, sign out, then finish the dialer.
    dialog.dismiss();
    RegistrationManager.signOut();
    fragment.dialer.finish();
  }
}
