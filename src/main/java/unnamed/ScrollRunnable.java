/*
 * Follow-up step for ScrollToHighItemTask's smooth scroll. If the list's last visible position is
 * not the target position, it moves the list by -50 dp, using scrollListBy on KitKat and later and
 * scrollBy on Honeycomb and later. On older versions it does nothing.
 */
package unnamed;

import android.os.Build;

class ScrollRunnable implements Runnable
{

    final ScrollToHighItemTask owner;
    /**
     * Adapter index of the target message, as computed by ScrollToHighItemTask.
     */
    final int position;

    ScrollRunnable(ScrollToHighItemTask scrollToHighItemTask, int idx)
    {
        owner = scrollToHighItemTask;
        position = idx;
    }


    @Override
    public void run()
    {
        int last = owner.activity.messageList.getLastVisiblePosition();
        if (position != last)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                owner.activity.messageList.scrollListBy(-Utils.dpToPixels(50.0F));
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                owner.activity.messageList.scrollBy(0, -Utils.dpToPixels(50.0F));
            }
        }
    }
}
