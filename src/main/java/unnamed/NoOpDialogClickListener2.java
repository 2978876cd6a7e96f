/*
 * Accepts any dialog click and does nothing with it. It differs from NoOpDialogClickListener only
 * in holding a DialogHost instead of a ContactDialogFragment.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpDialogClickListener2
    implements
    android.content.DialogInterface.OnClickListener {

   final DialogHost owner;

   NoOpDialogClickListener2(DialogHost contactDialogFragment) {
      owner = contactDialogFragment;
   }

   @Override
   public void onClick(final DialogInterface di, final int i) {
   }

}
