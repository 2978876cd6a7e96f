/*
 * Non-cancelable dialog with an optional title and message. Each one is hidden with GONE when null
 * or empty, and shown with its text otherwise.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TitleMessageDialog extends Dialog {
    /**
     * Field initializers run right after the super call, so the layout is inflated with the styled
     * dialog's inflater, once per instance.
     */
    private View view = getLayoutInflater().inflate(LayoutIds.titleMessageDialog, null);
    private TextView titleTextView = (TextView) view.findViewById(ViewIds.dialogTitle);
    private TextView messageTextView = null;

    public TitleMessageDialog(Context context, String title, String message) {
        super(context, ResIdsLayout.secondaryId);

        // An empty title collapses its view, so the message sits at the top.
        if (TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        messageTextView = (TextView) view.findViewById(ViewIds.dialogMessage);
        if (TextUtils.isEmpty(message)) {
            messageTextView.setVisibility(View.GONE);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(message);
        }

        setCancelable(false);
        this.setContentView(view);
    }
}
