package unnamed;

import android.view.View;
import android.widget.ImageView;

/**
 * Base holder that keeps the adapter and the row view. Its lookups go through itemView and are
 * cached once found.
 */
public class MessageViewHolder {

    final MessageListAdapter messageAdapter;

    ImageView profileImage;
    ImageView thumbnailImage;
    View itemView;
    View detailView;

    MessageViewHolder(MessageListAdapter adapter, View view) {
        messageAdapter = adapter;
        itemView = view;
    }

    View getDetailView() {
        // itemView must be non-null here, or the lookup throws NullPointerException.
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
}
