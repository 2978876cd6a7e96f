/*
 * Dialog button listener with an empty onClick; the host is stored but never read, as the
 * suppressed warning marks.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpCancelListener implements DialogInterface.OnClickListener {

    @SuppressWarnings("unused")
    final RecentCallsDialogFragment host;

    NoOpCancelListener(RecentCallsDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
