/*
 * Button listener whose click only dismisses the dialog passed to its constructor. Because the
 * dialog is dismissed, not removed, the activity keeps it as a managed dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissDialogButtonListener implements
    android.view.View.OnClickListener {

   final DialogHost owner;
   final Dialog dialog;

   DismissDialogButtonListener(DialogHost contactDialogFragment, final Dialog dialog) {
      owner = contactDialogFragment;
      this.dialog = dialog;
   }

   @Override
   public void onClick(final View view) {
      dialog.dismiss();
   }
}
