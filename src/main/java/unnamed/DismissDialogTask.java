/*
 * Closes the fragment's progress dialog if one is set, printing any IllegalArgumentException from
 * dismiss(). It then always nulls the field so later checks see no dialog.
 * AccountCreationReceiver2 posts it on each broadcast it handles.
 */
package unnamed;

class DismissDialogTask implements Runnable {
    final AccountCreationReceiver2 receiver;

    DismissDialogTask(AccountCreationReceiver2 receiver) {
        this.receiver = receiver;
    }

    public void run() {
        if (receiver.activity.progressDialog != null) {
            try {
                receiver.activity.progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        android.app.ProgressDialog pdObject = null;
        receiver.activity.progressDialog = pdObject;
        return;
    }
}
