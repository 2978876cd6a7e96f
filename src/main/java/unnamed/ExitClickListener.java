package unnamed;

import android.content.DialogInterface;

/**
 * Signs out and finishes the dialer.
 */
class ExitClickListener implements DialogInterface.OnClickListener {

  //~ Instance fields

  final TwelveKeyDialerDialogFragment fragment;

  //~ Constructors

  /**
   * Creates a new ExitClickListener object.
   */
  ExitClickListener(
    TwelveKeyDialerDialogFragment fragment) {
    this.fragment = fragment;
  }

  //~ Methods

  @Override public void onClick(DialogInterface dialog, int id) {
    // Sign-out runs before finish. The stock dialog closes itself after this listener.
    RegistrationManager.signOut();
    fragment.dialer.finish();
  }
}
