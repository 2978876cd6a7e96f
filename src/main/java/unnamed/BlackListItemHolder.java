/*
 * Caches the views of one blacklist row so each is found with findViewById at most once per row.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class BlackListItemHolder
{

    /**
     * Every view starts null and is looked up the first time its getter runs against rowView.
     */
    BlackListItemHolder(BlackListAdapter blackListAdapter, View view)
    {
        adapter = blackListAdapter;
        avatarView = null;
        titleView = null;
        subtitleView = null;
        actionView = null;
        rowView = view;
    }

    /**
     * Each getter follows the same pattern: look the view up once, then return the cached
     * reference while the row is recycled. If the layout lacks the id, null is cached and the
     * lookup is repeated on the next call.
     */
    TextView getActionView()
    {
        if(actionView == null)
            actionView = (TextView)rowView.findViewById(ViewIds.action_text);
        return actionView;
    }

    ImageView getAvatarView()
    {
        if(avatarView == null)
            avatarView = (ImageView)rowView.findViewById(ViewIds.avatar_image);
        return avatarView;
    }

    TextView getSubtitleView()
    {
        if(subtitleView == null)
            subtitleView = (TextView)rowView.findViewById(ViewIds.subtitle_text);
        return subtitleView;
    }

    TextView getTitleView()
    {
        if(titleView == null)
            titleView = (TextView)rowView.findViewById(ViewIds.title_text);
        return titleView;
    }

    ImageView avatarView;
    final BlackListAdapter adapter;
    TextView actionView;
    TextView subtitleView;
    TextView titleView;
    View rowView;
}
