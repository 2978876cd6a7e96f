/*
 * Signs out on a worker thread, waits two seconds, then dismisses the activity's confirm dialog
 * and removes dialog 19. An interrupt cuts the wait short, but the dialog steps still run.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

public class UnregisterDialogThread extends Thread {

   final ContactListActivity activity;

   UnregisterDialogThread(ContactListActivity contactListActivity) {
      activity = contactListActivity;
   }

   @Override
   public void run() {

      ContactListActivity.log("UnregisterThread", "entered");
      RegistrationManager.signOut();
      try {
         sleep(2000L);

      } catch (final InterruptedException e) {
         e.printStackTrace();
      }
      ContactListActivity.getConfirmDialog(activity).dismiss();
      activity.removeDialog(19);

   }

}
