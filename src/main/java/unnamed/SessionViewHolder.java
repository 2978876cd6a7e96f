/*
 * Holder for SessionListAdapter rows, with the same lazy lookup-and-cache getters as
 * SearchSessionViewHolder but its own badge anchor id, sessionBadgeAnchor. Each view is found by
 * id once and kept, and the unread BadgeView is built on first request and reused on later binds.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

class SessionViewHolder
{
	final SessionListAdapter adapter;
	View rootView = null;
	Context context = null;
	
	TextView titleView = null;
	TextView previewView = null;
	TextView timeView = null;
	ImageView avatarView = null;
	BadgeView unreadBadge = null;
	View badgeAnchor = null;
	View extraView = null;
	
	SessionViewHolder(SessionListAdapter adapter, View rootView, Context context)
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
			badgeAnchor = rootView.findViewById(ViewIds.sessionBadgeAnchor);
		}
		
		return badgeAnchor;
	}
	
	BadgeView getUnreadBadge()
	{
		// Created once per holder and attached to the anchor from getBadgeAnchor, with position
		// code 2, a 4 dp margin converted to pixels, and the shared unread background.
		if(unreadBadge == null)
		{
			unreadBadge = new BadgeView(context, getBadgeAnchor());
			unreadBadge.setBadgePosition(2);
			unreadBadge.setBadgeMargin(Utils.dpToPixels(4));
			unreadBadge.setBackgroundResource(ChatResources.unreadBadgeBackground);
		}
		
		return unreadBadge;
	}
}
