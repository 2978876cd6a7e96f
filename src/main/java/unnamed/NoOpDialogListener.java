/*
 * Dialog button listener that ignores the click, so its button triggers no action of its own; the
 * host is stored but unused.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {

    @SuppressWarnings("unused")
    final RecentCallsDialogFragment host;

    NoOpDialogListener(RecentCallsDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
