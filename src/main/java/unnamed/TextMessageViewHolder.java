/*
 * Holds a text row and finds its two text views, ViewIds.fu and ViewIds.ce, in rootView on first
 * request. The constructor clears both caches, so the first call to either getter always searches,
 * and a null result is searched again on the next call.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

public class TextMessageViewHolder extends MessageViewHolder {

    final MessageListAdapter adapter;

    TextView titleText;
    TextView subtitleText;
    View rootView;

    TextMessageViewHolder(MessageListAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;
        titleText = null;
        subtitleText = null;
        rootView = view;
    }

    TextView getTitleText() {
        if (titleText == null)
            titleText = (TextView) rootView.findViewById(ViewIds.fu);
        return titleText;
    }

    TextView getSubtitleText() {
        if (subtitleText == null)
            subtitleText = (TextView) rootView.findViewById(ViewIds.ce);
        return subtitleText;
    }
}
