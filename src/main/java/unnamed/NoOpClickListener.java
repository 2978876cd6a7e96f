package unnamed;

import android.content.DialogInterface;

/**
 * Click listener that does nothing.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {

  //~ Instance fields

  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new NoOpClickListener object.
   */
  NoOpClickListener(
    TwelveKeyDialerDialogFragment fragment) {
    // Choosing No only closes the stock dialog, which closes itself after this listener.
    this.fragment = fragment;
  }

  //~ Methods

  @Override public void onClick(DialogInterface dialog, int id) {
    //don't do anything
  }
}
