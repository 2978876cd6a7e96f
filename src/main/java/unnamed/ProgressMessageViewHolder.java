/*
 * Holds the views of one file-attachment row, together with the bound FileTransfer and the row
 * type that ProgressMessageClickListener branches on. Public fields are assigned from outside,
 * while the getters find their views in rootView on first use and cache them. bindClickListeners
 * attaches the click handling to progressWheel.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tj.tcell.client.android.phone.common.ui.utils.ProgressWheel;

public class ProgressMessageViewHolder extends MessageViewHolder {

    final MessageListAdapter adapter;

    /**
     * The click listener reads this at click time, and the cancel workers read it again when they
     * run. A holder rebound in between therefore makes them act on the new attachment.
     */
    public FileTransfer attachment;
    public TextView titleText;
    public TextView dateText;
    public TextView timeText;
    public ImageView cancelImage;
    public ImageView sentImage;
    public ImageView pendingImage;
    public ImageView avatarImage;
    public ImageView bubbleImage;
    public ImageView readImage;
    public ImageView downloadImage;
    public ImageView statusImage;
    public ImageView errorImage;
    public ImageView deliveredImage;
    public RelativeLayout footerLayout;
    public ProgressWheel progressWheel;
    public ImageView thumbnailImage3;
    public ImageView icon;
    public View rootView;
    public View actionsView;
    /**
     * Types 6 and 7 take the outgoing path in the click listener, and 4, 5 and 14 take the
     * incoming one. Any other value makes clicks do nothing.
     */
    int messageType;

    public ProgressMessageViewHolder(MessageListAdapter adapter, View view, int i) {
        super(adapter, view);
        this.adapter = adapter;
        rootView = view;
        messageType = i;
    }

    /**
     * A null wheel is skipped. Each call attaches a new listener, which replaces the one set
     * before.
     */
    public void bindClickListeners() {
        if (progressWheel != null) {
            progressWheel.setClickable(true);
            progressWheel.setOnClickListener(new ProgressMessageClickListener(this));
        }
    }

    /**
     * Searches ViewIds.dk, whereas the audio and image holders use eg and ed for this getter.
     */
    View getActionsView() {
        if (actionsView == null)
            actionsView = rootView.findViewById(ViewIds.dk);
        return actionsView;
    }

    ImageView getAvatarImage() {
        if (avatarImage == null)
            avatarImage = (ImageView) rootView.findViewById(ViewIds.m);
        return avatarImage;
    }

    TextView getTimeText() {
        if (timeText == null)
            timeText = (TextView) rootView.findViewById(ViewIds.fJ);
        return timeText;
    }

    ImageView getBubbleImage() {
        if (bubbleImage == null && rootView != null)
            bubbleImage = (ImageView) rootView.findViewById(ViewIds.eC);
        return bubbleImage;
    }

    ImageView getReadImage() {
        if (readImage == null && rootView != null)
            readImage = (ImageView) rootView.findViewById(ViewIds.bc);
        return readImage;
    }

    ImageView getSentImage() {
        if (sentImage == null)
            sentImage = (ImageView) rootView.findViewById(ViewIds.eK);
        return sentImage;
    }

    ImageView getPendingImage() {
        if (pendingImage == null && rootView != null)
            pendingImage = (ImageView) rootView.findViewById(ViewIds.bh);
        return pendingImage;
    }

    /**
     * Searches ViewIds.bG, the id the base getDeliveredIcon also uses, caching the result in a
     * separate field.
     */
    ImageView getDeliveredImage() {
        if (deliveredImage == null && rootView != null)
            deliveredImage = (ImageView) rootView.findViewById(ViewIds.bG);
        return deliveredImage;
    }
}
