/*
 * Base holder for a chat row. It keeps the adapter and the row's item view, and finds each
 * sub-view by id on first request, caching it in a field so later calls skip the search.
 * Subclasses pass the same view here that they keep as rootView, so a subclass getter and a base
 * getter with the same id return one view from two caches. A null result is not cached, so a
 * missing id is searched again on every call.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageViewHolder {

    final MessageListAdapter messageAdapter;

    ImageView profileImage;
    ImageView thumbnailImage;
    View itemView;
    View detailView;

    /**
     * itemView must be non-null before any getter runs, because none of these getters checks it.
     */
    MessageViewHolder(MessageListAdapter adapter, View view) {
        messageAdapter = adapter;
        itemView = view;
    }

    View getDetailView() {
        if (detailView == null)
            detailView = itemView.findViewById(ViewIds.dV);
        return detailView;
    }

    ImageView getThumbnailImage() {
        if (thumbnailImage == null)
            thumbnailImage = (ImageView) itemView.findViewById(ViewIds.cD);
        return thumbnailImage;
    }

    ImageView getProfileImage() {
        if (profileImage == null)
            profileImage = (ImageView) itemView.findViewById(ViewIds.cE);
        return profileImage;
    }

    // Views shared by every chat row type; a holder that has its own getter for one of them is
    // read through that getter instead.
    View selectionOverlay;
    ImageView checkedIcon;
    ImageView uncheckedIcon;
    View bubble;
    ImageView sendIcon;
    ImageView readIcon;
    ImageView pendingIcon;
    ImageView deliveredIcon;
    ImageView errorIcon;
    TextView senderName;
    TextView dateSeparator;

    View getSelectionOverlay() {
        if (selectionOverlay == null)
            selectionOverlay = itemView.findViewById(ViewIds.selectionArea);
        return selectionOverlay;
    }

    ImageView getCheckedIcon() {
        if (checkedIcon == null)
            checkedIcon = (ImageView) itemView.findViewById(ViewIds.checkedIcon);
        return checkedIcon;
    }

    ImageView getUncheckedIcon() {
        if (uncheckedIcon == null)
            uncheckedIcon = (ImageView) itemView.findViewById(ViewIds.uncheckedIcon);
        return uncheckedIcon;
    }

    View getBubble() {
        if (bubble == null)
            bubble = itemView.findViewById(ViewIds.eC);
        return bubble;
    }

    ImageView getSendIcon() {
        if (sendIcon == null)
            sendIcon = (ImageView) itemView.findViewById(ViewIds.eK);
        return sendIcon;
    }

    ImageView getReadIcon() {
        if (readIcon == null)
            readIcon = (ImageView) itemView.findViewById(ViewIds.bc);
        return readIcon;
    }

    /**
     * ViewIds.bh is also searched by the image holder's getPendingImage and the audio holder's
     * getErrorImage.
     */
    ImageView getPendingIcon() {
        if (pendingIcon == null)
            pendingIcon = (ImageView) itemView.findViewById(ViewIds.bh);
        return pendingIcon;
    }

    /**
     * ViewIds.bG is also searched by ImageMessageViewHolder.getErrorImage and
     * AudioMessageViewHolder.getDownloadImage.
     */
    ImageView getDeliveredIcon() {
        if (deliveredIcon == null)
            deliveredIcon = (ImageView) itemView.findViewById(ViewIds.bG);
        return deliveredIcon;
    }

    ImageView getErrorIcon() {
        if (errorIcon == null)
            errorIcon = (ImageView) itemView.findViewById(ViewIds.errorIcon);
        return errorIcon;
    }

    TextView getSenderName() {
        if (senderName == null)
            senderName = (TextView) itemView.findViewById(ViewIds.senderName);
        return senderName;
    }

    /**
     * Unlike the other getters, this one takes its id from the app's R class rather than from
     * ViewIds.
     */
    TextView getDateSeparator() {
        if (dateSeparator == null)
            dateSeparator = (TextView) itemView.findViewById(tj.tcell.client.android.phone.chigap.R.id.dateSeparator);
        return dateSeparator;
    }
}
