/*
 * DialogInterface version of RemoveDialog15ClickListener: any button or item index removes dialog
 * 15 from the host's activity, whichever one was pressed.
 */
package unnamed;

import android.content.DialogInterface;

class RemoveDialog15DialogListener implements DialogInterface.OnClickListener {

   final DialogHost owner;

   RemoveDialog15DialogListener(DialogHost contactDialogFragment) {
      owner = contactDialogFragment;
   }

   @Override
   public void onClick(DialogInterface di, int i) {
      owner.activity.removeDialog(15);
   }
}
