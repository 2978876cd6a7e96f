/*
 * Options menu handler for ShowMediaActivity. It removes dialog 2 and maps positions to actions: 0
 * forwards, 1 saves to the gallery and 2 shares. Saving and sharing first show the loading dialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class MediaOptionsListener
        implements android.widget.AdapterView.OnItemClickListener

{

    public MediaOptionsListener(ShowMediaActivity showmediaactivity)
    {
        super();
        activity = showmediaactivity;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        activity.removeDialog(2);
        switch(i)
        {
        default:
            return;

        case 0: // '\0'
            ShowMediaActivity.callForwardCurrentItem(activity);
            return;

        case 2: // '\002'
            ShowMediaActivity.callShowLoadingDialog(activity);
            // The loading dialog shown first is dismissed by MediaBroadcastReceiver when ImManager
            // broadcasts a matching action.
            ShowMediaActivity.callShareCurrentItem(activity);
            return;

        case 1: // '\001'
            ShowMediaActivity.callShowLoadingDialog(activity);
            // Position 1 leaves the switch and reaches callSaveToGallery.
            break;
        }
        ShowMediaActivity.callSaveToGallery(activity);
    }

    final ShowMediaActivity activity;
}
