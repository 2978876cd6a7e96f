/*
 * Dialog-button counterpart of OpenUrlClickListener2: it views the URL, clears
 * CallManager.heldCall only after the intent resolves and starts, and removes dialog 6 in every
 * case.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlDialogListener3 implements DialogInterface.OnClickListener {

    final RecentCallsDialogFragment host;
    final String url;

    OpenUrlDialogListener3(RecentCallsDialogFragment host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Checking resolveActivity first skips startActivity when nothing can handle the URI,
        // because startActivity would otherwise throw ActivityNotFoundException.
        if (browserIntent.resolveActivity(host.listActivity.getPackageManager()) != null) {
            host.startActivity(browserIntent);
            CallManager.heldCall = null;
        }

        host.listActivity.removeDialog(6);
    }
}
