/*
 * Runs when a delete is confirmed. It looks up the activity's selected contact in
 * ContactManager2.contactsById; an id with no entry does nothing. For a found contact, it removes
 * the buddy behind each phone number when hasKnownNumberType holds, then deletes the contact by
 * its numeric id.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

class DeleteContactDialogClickListener
    implements
    android.content.DialogInterface.OnClickListener {

   final DialogHost owner;

   DeleteContactDialogClickListener(DialogHost contactDialogFragment) {
      owner = contactDialogFragment;
   }

   @Override
   public void onClick(final DialogInterface dialog, final int which) {
      Contact c =
                ContactManager2.contactsById.get(ContactListActivity
                    .getSelectedContactId(owner.activity));
      if (c != null) {
         if (c.hasKnownNumberType()) {
            final List<ContactDetail> phoneNumbers = c.getPhoneNumbers();
            // Numbers with no buddy entry are skipped, and each remaining buddy is removed by its
            // name.
            for (ContactDetail d : phoneNumbers) {
               Buddy buddy = d.getEntry();
               if (buddy != null) {
                  BuddyManager.removeBuddy(buddy.getName());
               }
            }
         }
         // c.getId() must be a decimal string, or Long.parseLong throws NumberFormatException and
         // the contact is not deleted.
         ContactManager2.deleteContact(owner.activity
             .getApplicationContext(), Long.parseLong(c.getId()), true);
      }
   }
}
