package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the given dialog.
 */
class DismissDialogListener2 implements View.OnClickListener {

  //~ Instance fields

  final Dialog dialog;
  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new DismissDialogListener2 object.
   */
  DismissDialogListener2(
    TwelveKeyDialerDialogFragment fragment, Dialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  //~ Methods

  @Override public void onClick(View v) {
    // This only closes the dialog, and the lookup mode is left unchanged.
    dialog.dismiss();
  }
}
