/*
 * Captures an activity result (request code, result code and intent) and delivers it to the
 * fragment's handleActivityResult when the runnable is run rather than when it is created.
 */
package unnamed;

import android.content.Intent;

class PendingResultRunnable implements Runnable {


    final ContactEditFragment host;
    final int requestCode,  resultCode;
    final Intent data;

    PendingResultRunnable(ContactEditFragment host,
            int requestCode, int resultCode, Intent data)
    {
        this.host = host;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void run() {
        host.handleActivityResult(requestCode, resultCode, data);
    }
}
