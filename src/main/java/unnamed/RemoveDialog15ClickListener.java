/*
 * View click listener that removes dialog 15 from the host's activity, the same step the contact
 * option listeners take after acting.
 */
package unnamed;

import android.view.View;

class RemoveDialog15ClickListener
    implements
    android.view.View.OnClickListener {

   final DialogHost owner;

   RemoveDialog15ClickListener(DialogHost contactDialogFragment) {
      owner = contactDialogFragment;
   }

   @Override
   public void onClick(View view) {
      owner.activity.removeDialog(15);
   }

}
