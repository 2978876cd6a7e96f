/*
 * List-row version of SortOrderDialogClickListener. Tapping a row dismisses the held dialog, maps
 * the row position to ContactListManager.listMode, refreshes the activity's content and shows the
 * matching sort label.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class SortOrderItemClickListener
    implements
    android.widget.AdapterView.OnItemClickListener {

   final DialogHost owner;
   final Dialog dialog;

   SortOrderItemClickListener(DialogHost contactDialogFragment, final Dialog dialog) {
      owner = contactDialogFragment;
      this.dialog = dialog;
   }

   @Override
   public void onItemClick(final AdapterView<?> parent, final View view,
                           final int position, final long id) {

      // Dismissal comes first, so the dialog is closed even if the label lookup below throws.
      dialog.dismiss();

      // Positions 0, 2 and 3 store the same number as the mode, and position 5 stores 6. Positions
      // 1 and 4 leave the mode and content unchanged but still set the label.
      switch (position) {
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

      // Reads getSortLabels()[position], so the label array needs position+1 entries; a tap on row
      // 5 needs six labels.
      ContactListActivity.getSortLabelView(owner.activity)
          .setText(ContactListActivity.getSortLabels(owner.activity)[position]);

   }

}
