/*
 * Click listener that opens its URL in an activity that handles ACTION_VIEW for it, clears
 * CallManager.heldCall only if such an activity was found and started, and removes dialog 6 from
 * the host activity either way.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenUrlClickListener2 implements View.OnClickListener {

    final RecentCallsDialogFragment host;
    final String url;

    OpenUrlClickListener2(RecentCallsDialogFragment host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (browserIntent.resolveActivity(host.listActivity.getPackageManager()) != null) {
            host.startActivity(browserIntent);
            CallManager.heldCall = null;
        }

        host.listActivity.removeDialog(6);
    }
}
