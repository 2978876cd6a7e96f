package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes every key event sent to the dialog.
 */
class KeyBlockListener implements DialogInterface.OnKeyListener {

  //~ Instance fields

  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new KeyBlockListener object.
   */
  KeyBlockListener(TwelveKeyDialerDialogFragment fragment) {
    this.fragment = fragment;
  }

  //~ Methods

  @Override public boolean onKey(
    DialogInterface dialog, int keyCode, KeyEvent event) {
    // Every key, Back included, is reported as handled, so the dialog cannot be closed from the
    // keyboard.
    switch (keyCode) {
    default:
      return true;
    }
  }
}
