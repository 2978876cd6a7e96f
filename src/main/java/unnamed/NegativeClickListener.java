package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Resets the lookup mode.
 */
class NegativeClickListener implements DialogInterface.OnClickListener {

  //~ Instance fields

  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new NegativeClickListener object.
   */
  NegativeClickListener(
    TwelveKeyDialerDialogFragment fragment) {
    this.fragment = fragment;
  }

  //~ Methods

  @Override public void onClick(DialogInterface dialog, int id) {
    // Resetting the mode to -1 stops a later blacklist broadcast from dialing. The stock dialog
    // closes itself.
    TwelveKeyDialer.setLookupMode(this.fragment.dialer, -1);
  }
}
