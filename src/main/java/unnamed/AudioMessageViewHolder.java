/*
 * Holds the views of one audio chat row, along with the message and the row type that
 * AudioCancelClickListener reads. Most view fields are public and are assigned from outside. The
 * getters instead find their view in rootView on first use and cache it. bindClickListeners wires
 * the cancel wheel and the retry image to listeners that keep a reference back to this holder.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tj.tcell.client.android.phone.common.ui.utils.ProgressWheel;

public class AudioMessageViewHolder extends MessageViewHolder {

    final MessageListAdapter adapter;

    /**
     * Null until a message is bound. Both click listeners read it at click time, so rebinding the
     * holder changes which message a later click acts on.
     */
    public AudioMessage audioMessage;
    public ProgressWheel cancelWheel;
    public TextView durationText;
    public TextView dateText;
    public TextView timeText;
    public ImageView playImage;
    public ImageView pauseImage;
    public ImageView stopImage;
    public ImageView retryImage;
    public ImageView thumbnailImage2;
    public ImageView downloadImage;
    public ImageView statusImage;
    public ImageView avatarImage;
    public ImageView bubbleImage;
    public ImageView readImage;
    public ImageView deliveredImage;
    public ImageView errorImage;
    public RelativeLayout footerLayout;
    public ProgressBar loadingBar;
    public View rootView;
    public View actionsView;
    /**
     * Row type from the constructor. AudioCancelClickListener picks the upload or the download
     * path from it.
     */
    int messageType;

    public AudioMessageViewHolder(MessageListAdapter adapter, View view, int i) {
        super(adapter, view);
        this.adapter = adapter;
        rootView = view;
        messageType = i;
    }

    /**
     * A search that finds nothing leaves the field null, so the lookup repeats on the next call.
     */
    TextView getTimeText() {
        if (timeText == null)
            timeText = (TextView) rootView.findViewById(ViewIds.fJ);
        return timeText;
    }

    View getActionsView() {
        if (actionsView == null)
            actionsView = rootView.findViewById(ViewIds.eg);
        return actionsView;
    }

    /**
     * Only views already assigned get a listener, so calling this before cancelWheel or retryImage
     * is set leaves that view unwired. Each call creates new listener objects.
     */
    public void bindClickListeners() {
        if (cancelWheel != null) {
            cancelWheel.setClickable(true);
            cancelWheel.setOnClickListener(new AudioCancelClickListener(this));
        }
        if (retryImage != null)
            retryImage.setOnClickListener(new AudioRetryClickListener(this));
    }

    ImageView getAvatarImage() {
        if (avatarImage == null)
            avatarImage = (ImageView) rootView.findViewById(ViewIds.m);
        return avatarImage;
    }

    /**
     * Unlike getTimeText, getAvatarImage and getDeliveredImage, this returns null without
     * searching when rootView is null. ViewIds.eC is also what MessageViewHolder.getBubble finds
     * in the same view.
     */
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

    ImageView getDeliveredImage() {
        if (deliveredImage == null)
            deliveredImage = (ImageView) rootView.findViewById(ViewIds.eK);
        return deliveredImage;
    }

    ImageView getErrorImage() {
        if (errorImage == null && rootView != null)
            errorImage = (ImageView) rootView.findViewById(ViewIds.bh);
        return errorImage;
    }

    /**
     * Searches ViewIds.bG, the same id that the base getDeliveredIcon uses, but caches the result
     * in its own field.
     */
    ImageView getDownloadImage() {
        if (downloadImage == null && rootView != null)
            downloadImage = (ImageView) rootView.findViewById(ViewIds.bG);
        return downloadImage;
    }
}
