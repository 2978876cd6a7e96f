package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Resets the lookup mode and dismisses the dialog.
 */
class CancelClickListener implements View.OnClickListener {

  //~ Instance fields

  final Dialog dialog;
  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new CancelClickListener object.
   */
  CancelClickListener(
    TwelveKeyDialerDialogFragment fragment, Dialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  //~ Methods

  @Override public void onClick(View v) {
    // The mode is reset before dismissing, so a later blacklist broadcast neither resumes the
    // pending call nor dials.
    TwelveKeyDialer.setLookupMode(fragment.dialer, -1);
    this.dialog.dismiss();
  }
}
