/*
 * Tap handler on a media page that toggles ShowMediaActivity's bars: it shows them when hidden and
 * hides them when visible.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

class MediaToggleListener
        implements android.view.View.OnClickListener
{

    MediaToggleListener(MediaFragment mediafragment)
    {
        super();
        fragment = mediafragment;
    }

    public void onClick(View view)
    {
        // Casts the fragment's activity, so the fragment must be hosted by ShowMediaActivity.
        if(!((ShowMediaActivity)fragment.getActivity()).areBarsVisible())
        {
            ((ShowMediaActivity)fragment.getActivity()).showBars();
            return;
        } else
        {
            ((ShowMediaActivity)fragment.getActivity()).hideBars();
            return;
        }
    }

    final MediaFragment fragment;
}
