/*
 * Dialog click listener with an empty onClick: it accepts any button or index and changes no
 * state.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

   final ContactDialogFragment owner;

   NoOpDialogClickListener(ContactDialogFragment contactDialogFragment) {
      owner = contactDialogFragment;
   }

   @Override
   public void onClick(DialogInterface di, int i) {
   }
}
