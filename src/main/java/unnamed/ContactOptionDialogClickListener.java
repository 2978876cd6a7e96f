/*
 * Handles a choice in a list-style dialog. Item 0 calls resetStateOf and item 1 calls noopResetOf
 * on the host's activity, and any other index does nothing. Dialog 15 is removed afterwards in
 * every case.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class ContactOptionDialogClickListener
    implements
    android.content.DialogInterface.OnClickListener {

   final DialogHost owner;

   ContactOptionDialogClickListener(DialogHost contactDialogFragment) {
      owner = contactDialogFragment;
   }

   @Override
   public void onClick(final DialogInterface dialog, final int item) {

      switch (item) {
         case 0:

            ContactListActivity.resetStateOf(owner.activity);
            break;

         case 1:

            ContactListActivity.noopResetOf(owner.activity);
            break;

         default:
            break;
      }

      // Removing the dialog, rather than dismissing it, makes the activity build dialog 15 afresh
      // through onCreateDialog the next time it is shown.
      owner.activity.removeDialog(15);
   }
}
