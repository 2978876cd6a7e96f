/*
 * Handles the same choice as ContactOptionDialogClickListener, but for a row tapped in a list
 * inside a custom dialog. Position 0 calls resetStateOf, position 1 calls noopResetOf, and other
 * positions do nothing.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class ContactOptionItemClickListener
    implements
    android.widget.AdapterView.OnItemClickListener {

   final DialogHost owner;
   final Dialog dialog;

   ContactOptionItemClickListener(DialogHost contactDialogFragment, final Dialog dialog) {
      owner = contactDialogFragment;
      this.dialog = dialog;
   }

   @Override
   public void onItemClick(final AdapterView<?> parent, final View view,
                           final int position, final long id) {
      // The held dialog is dismissed before the switch, so it closes even when the position
      // matches no case.
      dialog.dismiss();

      switch (position) {
         case 0:
            ContactListActivity.resetStateOf(owner.activity);
            break;
         case 1:
            ContactListActivity.noopResetOf(owner.activity);
            break;

         default:
            break;
      }

      // Dialog 15 is then dropped from the activity's managed dialogs for every position,
      // including unmatched ones.
      owner.activity.removeDialog(15);

   }

}
