/*
 * Runnable that adds secondItem to the activity's list through notifyItemAdded only when firstItem
 * is null, and otherwise does nothing. The constructor's mediaItem becomes firstItem and
 * firstMediaItem becomes secondItem.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImDeferredLoadRunnable implements Runnable {

    final IMActivity activity;
    final FileTransfer firstItem;
    final FileTransfer secondItem;

    public ImDeferredLoadRunnable(IMActivity activity, FileTransfer mediaItem,
            FileTransfer firstMediaItem) {
        super();
        this.activity = activity;
        this.firstItem = mediaItem;
        this.secondItem = firstMediaItem;
    }

    @Override
    public void run() {
        if (firstItem == null) {
            activity.notifyItemAdded(secondItem);
        }
    }

}
