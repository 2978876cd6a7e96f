/*
 * Deletes one contact by id on its own thread and logs, rather than rethrows, any failure. It then
 * removes dialog 21 from the activity whether or not the deletion succeeded.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class DeleteContactThread extends Thread {

   final ContactListActivity activity;
   String contactId = null;

   public DeleteContactThread(ContactListActivity contactListActivity, String id) {
      super();
      activity = contactListActivity;
      contactId = id;
   }

   @Override
   public void run() {

      try {
         // Catching every Exception keeps the thread running, so the dialog removal below still
         // happens.
         ContactListActivity.deleteContact(activity, contactId);
      } catch (final Exception e) {
         ContactListActivity.logError(ContactListActivity.getLogTag(),
             "Contact could not be deleted!", e);
      }

      activity.removeDialog(21);
   }
}
