/*
 * Holds the views of one image chat row. Public fields are assigned from outside. The getters find
 * their view on first use in rootView, which is the same view the base class keeps as itemView,
 * and then cache it. Several getters search the same ids as base-class getters but cache into
 * separate fields, so the two caches refer to one view.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tj.tcell.client.android.phone.common.ui.utils.ProgressWheel;

public class ImageMessageViewHolder extends MessageViewHolder {

    final MessageListAdapter adapter;

    public TextView senderText;
    public TextView dateText;
    public TextView timeText;
    View rootView;
    View actionsView;
    public ProgressWheel progressWheel;
    public ImageView thumbnailImage4;
    public ImageView avatarImage;
    public ImageView bubbleImage;
    public ImageView readImage;
    public ImageView sentImage;
    public ImageView errorImage;
    public ImageView pendingImage;
    public ImageView cancelImage;
    public ImageView stopImage;
    public ImageView retryButton;
    public TextView locationText;
    public RelativeLayout footerLayout;

    public ImageMessageViewHolder(MessageListAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;
        rootView = view;
    }

    TextView getTimeText() {
        if (timeText == null)
            timeText = (TextView) rootView.findViewById(ViewIds.fJ);
        return timeText;
    }

    /**
     * Uses ViewIds.ed, whereas the audio and progress holders use eg and dk for this getter.
     */
    View getActionsView() {
        if (actionsView == null)
            actionsView = rootView.findViewById(ViewIds.ed);
        return actionsView;
    }

    ImageView getAvatarImage() {
        if (avatarImage == null)
            avatarImage = (ImageView) rootView.findViewById(ViewIds.m);
        return avatarImage;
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

    /**
     * Searches ViewIds.eK, the id of the base getSendIcon. With no rootView check, a null rootView
     * throws NullPointerException here.
     */
    ImageView getSentImage() {
        if (sentImage == null)
            sentImage = (ImageView) rootView.findViewById(ViewIds.eK);
        return sentImage;
    }

    /**
     * Searches ViewIds.bh, which the base getPendingIcon also uses. A null rootView returns null
     * instead of searching.
     */
    ImageView getPendingImage() {
        if (pendingImage == null && rootView != null)
            pendingImage = (ImageView) rootView.findViewById(ViewIds.bh);
        return pendingImage;
    }

    /**
     * Searches ViewIds.bG, the same id as the base getDeliveredIcon, so follow the id rather than
     * the method name when changing layouts.
     */
    ImageView getErrorImage() {
        if (errorImage == null && rootView != null)
            errorImage = (ImageView) rootView.findViewById(ViewIds.bG);
        return errorImage;
    }
}
