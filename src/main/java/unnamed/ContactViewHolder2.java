/*
 * Row holder for a MessageListAdapter list, extending MessageViewHolder, over a row whose children
 * carry the contact* view ids. Each getter looks its child up by id in the row's root view on the
 * first call and caches it in a field, so repeated binds of a recycled row skip findViewById. The
 * row layout must hold views of the cast types under those ids.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactViewHolder2 extends MessageViewHolder
{
	/**
	 * Kept alongside the copies handed to the MessageViewHolder constructor; the getters here read
	 * rootView directly.
	 */
	final MessageListAdapter adapter;
	View rootView;
	
	TextView titleView;
	View    dividerView;
	TextView subtitleView = null;
	TextView timeView = null;
	
	ImageView presenceIcon = null;
	ImageView callIcon = null;
	ImageView secondaryIcon = null;
	ImageView extraIcon = null;
	ImageView overlayIcon = null;
	ImageView avatarView = null;
	
	TextView countText = null;
	
	ContactViewHolder2(MessageListAdapter adapter, View rootView)
	{
		super(adapter, rootView);
		this.adapter = adapter;
		this.rootView = rootView;
	}
	
	TextView getTitleView()
	{
		// A lookup that returns null leaves the field null, so the search repeats on the next call
		// rather than caching the miss.
		if(titleView == null) {
			titleView = (TextView)rootView.findViewById(ViewIds.contactTitle);
		}
		
		return titleView;
	}
	
	View getDividerView()
	{
		// The divider is typed as a plain View, so no cast is needed.
		if( dividerView == null )
			dividerView = rootView.findViewById( ViewIds.contactDivider );
		return dividerView;
	}
	
	TextView getTimeView()
	{
		if(timeView == null) {
			timeView = (TextView)rootView.findViewById(ViewIds.contactTime);
		}
		
		return timeView;
	}
	
	TextView getSubtitleView()
	{
		if(subtitleView == null) {
			subtitleView = (TextView)rootView.findViewById(ViewIds.contactSubtitle);
		}
		
		return subtitleView;
	}
	
	ImageView getAvatarView()
	{
		if(avatarView == null) {
			avatarView = (ImageView)rootView.findViewById(ViewIds.contactAvatar);
		}
		
		return avatarView;
	}
	
	ImageView getPresenceIcon()
	{
		if(presenceIcon == null) {
			presenceIcon = (ImageView)rootView.findViewById(ViewIds.contactPresenceIcon);
		}
		
		return presenceIcon;
	}
	
	ImageView getCallIcon()
	{
		if(callIcon == null) {
			callIcon = (ImageView)rootView.findViewById(ViewIds.contactCallIcon);
		}
		
		return callIcon;
	}
	
	ImageView getSecondaryIcon()
	{
		if(secondaryIcon == null) {
			secondaryIcon = (ImageView)rootView.findViewById(ViewIds.contactSecondaryIcon);
		}
		
		return secondaryIcon;
	}
	
	TextView getCountText()
	{
		if(countText == null) {
			countText = (TextView)rootView.findViewById(ViewIds.contactCount);
		}
		
		return countText;
	}
	
	ImageView getOverlayIcon()
	{
		if(overlayIcon == null) {
			overlayIcon = (ImageView)rootView.findViewById(ViewIds.contactOverlayIcon);
		}
		
		return overlayIcon;
	}
	
	ImageView getExtraIcon()
	{
		if(extraIcon == null) {
			extraIcon = (ImageView)rootView.findViewById(ViewIds.contactExtraIcon);
		}
		
		return extraIcon;
	}
}
