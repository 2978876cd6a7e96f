/*
 * Holder for SearchResultAdapter result rows, used for both conversation and message results. Each
 * getter finds its child view by id on the first call and caches it. getUnreadBadge builds a
 * BadgeView on the badge anchor view once and returns that same badge on every later bind of the
 * row.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

class SearchSessionViewHolder
{
	final SearchResultAdapter adapter;
	private View rootView = null;
	private Context context = null;
	
	private TextView titleView = null;
	private TextView previewView = null;
	private TextView timeView = null;
	private ImageView avatarView = null;
	private BadgeView unreadBadge = null;
	private View badgeAnchor = null;
	private View overflowView = null;
	
	SearchSessionViewHolder(SearchResultAdapter adapter, View rootView, Context context)
	{
		this.adapter = adapter;
		this.rootView = rootView;
		this.context = context;
	}
	
	TextView getTitleView()
	{
		if(titleView == null) {
			titleView = (TextView)rootView.findViewById(ViewIds.sessionTitle);
		}
		
		return titleView;
	}
	
	TextView getPreviewView()
	{
		if(previewView == null) {
			previewView = (TextView)rootView.findViewById(ViewIds.sessionPreview);
		}
		
		return previewView;
	}
	
	TextView getTimeView()
	{
		if(timeView == null) {
			timeView = (TextView)rootView.findViewById(ViewIds.sessionTime);
		}
		
		return timeView;
	}
	
	ImageView getAvatarView()
	{
		if(avatarView == null) {
			avatarView = (ImageView)rootView.findViewById(ViewIds.sessionAvatar);
		}
		
		return avatarView;
	}
	
	View getBadgeAnchor()
	{
		if(badgeAnchor == null) {
			badgeAnchor = rootView.findViewById(ViewIds.searchBadgeAnchor);
		}
		
		return badgeAnchor;
	}
	
	View getOverflowView()
	{
		if(overflowView == null) {
			overflowView = rootView.findViewById(ViewIds.searchOverflow);
		}
		
		return overflowView;
	}
	
	BadgeView getUnreadBadge()
	{
		// The badge is built once per holder, so every bind of a recycled row reuses the badge
		// that getView shows or hides. Calling this also resolves the anchor through
		// getBadgeAnchor.
		if(unreadBadge == null)
		{
			unreadBadge = new BadgeView(context, getBadgeAnchor());
			unreadBadge.setBadgePosition(2);
			// The margin is given in dp and converted to pixels so it scales with screen density.
			unreadBadge.setBadgeMargin(Utils.dpToPixels(4));
			unreadBadge.setBackgroundResource(ChatResources.unreadBadgeBackground);
		}
		
		return unreadBadge;
	}
}
