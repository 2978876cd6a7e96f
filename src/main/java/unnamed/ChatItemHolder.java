/*
 * Per-row view cache for chat list items. Each getter looks up its child view under the row's root
 * view the first time it is called, then returns the cached reference on later calls.
 * ChatListAdapter stores one holder in each row's tag, so the lookups happen at most once per
 * inflated row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

class ChatItemHolder
{

    TextView getNameView()
    {
        // The lookup runs only while the field is still null. It relies on rootView being set,
        // which the constructor does.
        if(nameView == null)
            nameView = (TextView)rootView.findViewById(ViewIds.nameText);
        return nameView;
    }

    TextView getStatusView()
    {
        if(statusView == null)
            statusView = (TextView)rootView.findViewById(ViewIds.statusText);
        return statusView;
    }

    ImageView getAvatarView()
    {
        if(avatarView == null)
            avatarView = (ImageView)rootView.findViewById(ViewIds.avatarImage);
        return avatarView;
    }

    View getIndicatorView()
    {
        if(indicatorView == null)
            indicatorView = rootView.findViewById(ViewIds.indicator);
        return indicatorView;
    }

    final ChatListAdapter adapter;
    Context context;
    ImageView avatarView;
    BadgeView badgeView;
    View indicatorView;
    TextView nameView;
    /**
     * The inflated row layout that every lazy lookup searches. It is set once in the constructor.
     */
    View rootView;
    View separatorView;
    TextView statusView;
    TextView timeView;

    ChatItemHolder(ChatListAdapter chatlistadapter, View view, Context context1)
    {
        adapter = chatlistadapter;
        context = null;
        nameView = null;
        statusView = null;
        timeView = null;
        avatarView = null;
        badgeView = null;
        indicatorView = null;
        separatorView = null;
        rootView = view;
        context = context1;
    }
}
