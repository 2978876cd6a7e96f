/*
 * Receiver registered by ShowMediaActivity. It reacts to three ImManager actions: a removal tells
 * the activity which item was deleted, while a background set or a gallery add dismisses the
 * shared loading dialog.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class MediaBroadcastReceiver extends BroadcastReceiver
{

    public MediaBroadcastReceiver(ShowMediaActivity showmediaactivity)
    {
        super();
        activity = showmediaactivity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(action.equals(ImManager.imRemovedAction))
        {
            // Reports the activity's currently selected id and index as deleted, not an item named
            // in the intent.
            activity.onItemDeleted(ShowMediaActivity.getSelectedItemId(activity), ShowMediaActivity.getSelectedIndex(activity));
            return;
        }
        if(action.equals(ImManager.imSessionBgSetAction))
        {
            // The loading dialog may be absent, so it is null-checked before dismissal.
            if(ShowMediaActivity.getLoadingDialog() != null)
                ShowMediaActivity.getLoadingDialog().dismiss();
            return;
        }
        if(action.equals(ImManager.imMediaAddedToGalleryAction) && ShowMediaActivity.getLoadingDialog() != null)
            ShowMediaActivity.getLoadingDialog().dismiss();
    }

    final ShowMediaActivity activity;
}
