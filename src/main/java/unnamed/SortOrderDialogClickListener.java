/*
 * Applies a sort choice from a dialog. Some indices set the static ContactListManager.listMode and
 * refresh the activity. The sort label is then set from the activity's label array at the same
 * index.
 */
package unnamed;

import android.content.DialogInterface;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class SortOrderDialogClickListener
    implements
    android.content.DialogInterface.OnClickListener {

   final DialogHost owner;

   SortOrderDialogClickListener(DialogHost contactDialogFragment) {
      owner = contactDialogFragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Indices 0, 2 and 3 store the same number as the mode, and index 5 stores mode 6. Indices 1
      // and 4, and any others, leave listMode and the content unchanged.
      switch (which) {
         case 0:
            ContactListManager.listMode = 0;
            owner.activity.refreshContent();
            break;
         case 2:
            ContactListManager.listMode = 2;
            owner.activity.refreshContent();
            break;
         case 3:
            ContactListManager.listMode = 3;
            owner.activity.refreshContent();
            break;
         case 5:
            ContactListManager.listMode = 6;
            owner.activity.refreshContent();
            break;

         default:
            break;
      }

      // The label is set for every index, so the label array needs at least which+1 entries, for
      // example six for index 5. Otherwise ArrayIndexOutOfBoundsException is thrown.
      ContactListActivity.getSortLabelView(owner.activity)
          .setText(ContactListActivity.getSortLabels(owner.activity)[which]);
   }

}
