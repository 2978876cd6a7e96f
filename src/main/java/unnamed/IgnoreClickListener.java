package unnamed;

import android.content.DialogInterface;

/**
 * Click listener that does nothing.
 */
class IgnoreClickListener implements DialogInterface.OnClickListener {

  //~ Instance fields

  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new IgnoreClickListener object.
   */
  IgnoreClickListener(
    TwelveKeyDialerDialogFragment fragment) {
    // Choosing No only closes the stock dialog, and the dialer keeps running.
    this.fragment = fragment;
  }

  //~ Methods

  @Override public void onClick(DialogInterface dialog, int id) {
    // Nothing to do.
  }
}
