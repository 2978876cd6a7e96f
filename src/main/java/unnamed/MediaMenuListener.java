/*
 * Menu handler for ShowMediaActivity. It removes dialog 3 and then acts on the chosen position: 0
 * forwards, 1 shows loading and saves, and any other position does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

public class MediaMenuListener
        implements android.widget.AdapterView.OnItemClickListener
{

    public MediaMenuListener(ShowMediaActivity showmediaactivity)
    {
        super();
        activity = showmediaactivity;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Dialog 3 is removed before any choice is handled, including unhandled positions.
        activity.removeDialog(3);
        switch(i)
        {
        default:
            return;

        case 0: // '\0'
            ShowMediaActivity.callForwardSafely(activity);
            return;

        case 1: // '\001'
            ShowMediaActivity.callShowLoadingDialog(activity);
            // Breaks out of the switch so that the save after it runs. Only position 1 reaches it.
            break;
        }
        ShowMediaActivity.callSaveQuietly(activity);
    }

    final ShowMediaActivity activity;
}
