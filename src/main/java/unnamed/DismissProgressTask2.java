/*
 * Closes the fragment's progress dialog if present, printing any IllegalArgumentException that
 * dismiss() throws. It then nulls the field regardless, so a later tap can create a fresh one.
 * ResumeResetPwReceiver posts it.
 */
package unnamed;

class DismissProgressTask2 implements Runnable {
    final ResumeResetPwReceiver receiver;

    DismissProgressTask2(ResumeResetPwReceiver receiver) {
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
