/*
 * Dismisses the dialog given at construction whenever the clicked view fires. It changes no other
 * state, so the same dialog instance can be shown again.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener3 implements android.view.View.OnClickListener {

   final DialogHost owner;
   final Dialog dialog;

   DismissDialogClickListener3(DialogHost contactDialogFragment, final Dialog dialog) {
      owner = contactDialogFragment;
      this.dialog = dialog;
   }

   @Override
   public void onClick(final View view) {
      dialog.dismiss();
   }
}
