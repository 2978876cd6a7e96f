/*
 * Dialog button listener whose onClick has no effect; the stored host is never read.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpClickListener3 implements DialogInterface.OnClickListener {

    final RecentCallsDialogFragment host;

    NoOpClickListener3(RecentCallsDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
