package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Shows the dialog with code 4 unless the dialer is finishing.
 */
class RetryClickListener implements DialogInterface.OnClickListener {

  //~ Instance fields

  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new RetryClickListener object.
   */
  RetryClickListener(TwelveKeyDialerDialogFragment fragment) {
    this.fragment = fragment;
  }

  //~ Methods

  @Override public void onClick(DialogInterface dialog, int id) {
    // Code 4 is the buddy lookup progress dialog. It is not shown once the dialer is finishing.
    if (!fragment.dialer.isFinishing()) {
      TwelveKeyDialer.showCodeDialog(fragment.dialer, 4);
    }
  }
}
