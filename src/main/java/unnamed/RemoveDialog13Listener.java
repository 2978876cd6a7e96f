/*
 * On any dialog click, whatever the button or item, removes dialog 13 from the host's activity, so
 * it is recreated when next shown.
 */
package unnamed;

import android.content.DialogInterface;

class RemoveDialog13Listener implements DialogInterface.OnClickListener {

   final DialogHost owner;

   RemoveDialog13Listener(DialogHost contactDialogFragment) {
      owner = contactDialogFragment;
   }

   @Override
   public void onClick(DialogInterface di, int i) {
      owner.activity.removeDialog(13);
   }
}
