/*
 * Adapter for the search results list, laying out message matches and conversation matches as two
 * sections, each led by a header row. Positions are mapped by arithmetic over the two list sizes.
 * getCount, getItem and isHeaderRow must agree on this layout, and getView relies on getItem
 * returning null for headers. Message rows show the text with query hits colored; conversation
 * rows show a preview, a time and an unread count.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultAdapter extends BaseAdapter
{
	private ArrayList sessionItems;
	private ArrayList messageItems;
	private Activity activity;
	private ListView listView;
	private String query;
	private Pattern pattern;
	
	
	public SearchResultAdapter(Activity ctx, ArrayList messages, ArrayList sessions, ListView list, String srcQuery)
	{
		sessionItems = sessions;
		messageItems = messages;
		activity = ctx;
		listView = list;
		query = srcQuery;
		// Quoting makes the pattern literal: the query "a.b" matches "a.b" but not "axb". Matching
		// is case-sensitive, and srcQuery must be non-null for Pattern.quote.
		pattern = Pattern.compile(Pattern.quote(query));
		
	}

	@Override
	public int getCount() 
	{
		int count = 0;
		
		// Each non-empty section adds one header row. Example: 3 messages and 2 conversations give
		// 3+1+2+1 = 7 rows, 3 messages alone give 4, 2 conversations alone give 3, and two empty
		// lists give 0.
		if(messageItems.size() > 0)
		{
			if(sessionItems.size() > 0)
				count = sessionItems.size() +1 + 1 + messageItems.size();
			else
				count = messageItems.size() +1;
		}
		else
		{
			if(sessionItems.size() > 0)
				count = sessionItems.size() +1;
		}
		AppLog.i("IM", "STEP search count: "+ count);
		return count;
		
	}

	@Override
	public Object getItem(int pos) {
		
		Object object = null;
		
		// With both sections, position 0 is the message header, 1 to m are messages, m+1 is the
		// conversation header and m+2 onward are conversations, where m is the message count.
		if(isHeaderRow(pos))
		{
			// header rows carry no item
		}
		else if(pos < 0)
			object = null;
		else
		{
			if(messageItems.size() > 0)
			{
				if((pos-1) < messageItems.size())
					object = messageItems.get(pos-1);
				else
				{
					if(sessionItems.size() > 0)
					{
						// Example with 3 messages and 2 conversations: position 5 gives 5-1 = 4,
						// which is not below 3, so the conversation index is 5-2-3 = 0. Positions
						// past the end return null.
						if((pos - 2 - messageItems.size()) < sessionItems.size())
						{
							object = sessionItems.get(pos - 2 - messageItems.size());
						}
					}
				}
			}
			else
			{
				// Without messages the conversation header sits at 0, so position p maps to index
				// p-1.
				if((pos-1) < sessionItems.size())
					object = sessionItems.get(pos-1);
			}
		}	
		
		
		return object;
	}

	@Override
	public long getItemId(int pos) {
		
		return pos;
	}
	
	private String getHeaderTitle(int pos)
	{
		String title = "";
		
		// Only position 0 can be the message header, and only when messages exist; any other
		// header is the conversation header.
		if(pos == 0)
		{
			if(messageItems.size() > 0)
			{
				title = activity.getResources().getString(StringIds.messagesHeader);
			}
			else
			{
				title = activity.getResources().getString(StringIds.sessionsHeader);
			}		
		}
		else
		{
			title = activity.getResources().getString(StringIds.sessionsHeader);
		}
		
		return title;
	}

	@Override
	public View getView(int pos, View rowView, ViewGroup parent) 
	{
		// Headers return null from getItem, and isSessionItem counts null as a session, so every
		// header enters this branch and getHeaderTitle picks its title.
		if(isSessionItem(pos))
		{
			if(isHeaderRow(pos))
			{
				// Header rows inflate a fresh layout each time instead of reusing rowView, which
				// may hold a result row's layout.
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(LayoutIds.searchHeaderItem, null);
				SearchHeaderViewHolder holder = new SearchHeaderViewHolder(this, rowView, activity);
				rowView.setTag(holder);
				TextView textView = holder.getHeaderText();
				textView.setText(getHeaderTitle(pos));
			}
			else
			{
				SearchSessionViewHolder holder;
				// A recycled row is reused only when its tag is a SearchSessionViewHolder. A
				// recycled header row carries a SearchHeaderViewHolder and a different layout, so
				// it is replaced.
				if( rowView == null )
				{
					LayoutInflater inflater = activity.getLayoutInflater();
					rowView = inflater.inflate(LayoutIds.searchResultItem, null);
					holder = new SearchSessionViewHolder(this, rowView, activity);
					rowView.setTag(holder);
				}
				else if(rowView.getTag() instanceof SearchSessionViewHolder)
				{
					holder = (SearchSessionViewHolder)rowView.getTag();
				}
				else
				{
					LayoutInflater inflater = activity.getLayoutInflater();
					rowView = inflater.inflate(LayoutIds.searchResultItem, null);
					holder = new SearchSessionViewHolder(this, rowView, activity);
					rowView.setTag(holder);
				}
				Conversation item = (Conversation)getItem(pos);
				TextView titleView = holder.getTitleView();
				ImageView avatarView = holder.getAvatarView();
				String name = "";
				String addressForUnread = "";
				// When isBlocked is true the item is cast to ChatSession, so such items must be
				// ChatSessions. That branch shows the group avatar, uses the owner id as title and
				// counts unread messages by chat id.
				if(item.isBlocked() == false)
				{
					avatarView.setImageResource(ChatResources.defaultAvatar);
					String address = item.getAddress();
					// When the contact table is not loaded the title stays empty.
					if(ContactManager2.contactsById != null)
					{
						String number = address;
						// For an address such as "123@host", the part before '@' becomes the
						// number used to find the contact entry.
						if(address.contains("@"))
						{
							String[] parts = address.split("@");
							number = parts[0];
						}
						
						Contact contact = item.getSettings();
						name = resolveName(contact, address, number);
						if(contact != null)
						{
							Bitmap bitmap = Utils.getContactBitmap(contact);
							if(bitmap != null)
								avatarView.setImageBitmap(bitmap);
						}
					}
					addressForUnread = address;
				}
				else
				{
					avatarView.setImageResource(ChatResources.defaultGroupAvatar);
					ChatSession statusSession = (ChatSession)item;
					String chatId = statusSession.getChatId();
					name = statusSession.getOwnerId();
					addressForUnread = chatId;
				}
				titleView.setText(name);
				
				BadgeView unreadBdg = holder.getUnreadBadge();
				
				// The count is per address for the active account. The badge is hidden explicitly
				// at zero because a recycled holder's badge may still show an earlier row's count.
				int count = ImHistoryStore.countUnreadFrom(AccountManager.getActiveAccountId(), addressForUnread);
				if(count > 0) {
					unreadBdg.setText(count + "");
					unreadBdg.show();
				}
				else {
					unreadBdg.hide();
				}
					
				TextView previewView = holder.getPreviewView();
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(item.getPreview());
				EmoticonHelper.getInstance().applyEmoticons(builder, Utils.dpToPixels(18));
				previewView.setText(builder);
				TextView timeView = holder.getTimeView();
				String startTime = Utils.formatSmartTime(item.getStartTime());
				timeView.setText(startTime);
			}	
		}
		else if(isIMItem(pos))
		{
			SearchSessionViewHolder holder;
			if(isHeaderRow(pos))
			{
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(LayoutIds.searchHeaderItem, null);
				SearchHeaderViewHolder headerHolder = new SearchHeaderViewHolder(this, rowView, activity);
				rowView.setTag(headerHolder);
				TextView textView = headerHolder.getHeaderText();
				textView.setText(activity.getResources().getString(StringIds.messagesHeader));
			}
			else
			{
				if( rowView == null )
				{
					LayoutInflater inflater = activity.getLayoutInflater();
					rowView = inflater.inflate(LayoutIds.searchResultItem, null);
					holder = new SearchSessionViewHolder(this, rowView, activity);
					rowView.setTag(holder);
				}
				else if(rowView.getTag() instanceof SearchSessionViewHolder)
				{
					holder = (SearchSessionViewHolder)rowView.getTag();
				}
				else
				{
					LayoutInflater inflater = activity.getLayoutInflater();
					rowView = inflater.inflate(LayoutIds.searchResultItem, null);
					holder = new SearchSessionViewHolder(this, rowView, activity);
					rowView.setTag(holder);
				}
				
				// The message's conversation must be found by findSessionByKey, since item is
				// dereferenced without a null check.
				ChatMessage message = (ChatMessage)getItem(pos);
				Conversation item = ImTaskManager.findSessionByKey(message.getConversationId());
				String name = "";
				TextView titleView = holder.getTitleView();
				// Message rows hide the badge anchor, the overflow view and the unread badge, and
				// show no unread count.
				holder.getBadgeAnchor().setVisibility(View.GONE);
				holder.getOverflowView().setVisibility(View.GONE);
				if(item.isBlocked() == false)
				{
					holder.getAvatarView().setImageResource(ChatResources.defaultAvatar);
					String address = item.getAddress();
					if(ContactManager2.contactsById != null)
					{
						String number = address;
						if(address.contains("@"))
						{
							String[] parts = address.split("@");
							number = parts[0];
						}
						Contact contact = item.getSettings();
						name = resolveName(contact, address, number);
					}
				}
				else
				{
					holder.getAvatarView().setImageResource(ChatResources.defaultGroupAvatar);
					ChatSession statusSession = (ChatSession)item;
					String chatId = statusSession.getChatId();
					name = statusSession.getOwnerId();
				}
				titleView.setText(name);
				BadgeView unreadBdg = holder.getUnreadBadge();
				unreadBdg.setVisibility(View.GONE);
					
				TextView previewView = holder.getPreviewView();
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(message.getBody());
				EmoticonHelper.getInstance().applyEmoticons(builder, Utils.dpToPixels(18));
				previewView.setText(builder);
				
				// The emoticon-styled builder is copied with its spans and every query match is
				// colored, so the shown text carries both.
				previewView.setText(highlightMatches(builder));
				TextView timeView = holder.getTimeView();
				// The time shown is the conversation's start time, not the message's.
				String startTime = Utils.formatSmartTime(item.getStartTime());
				timeView.setText(startTime);
			}	
		}
		else
			rowView = null;
		
		return rowView;
	}
	
	private SpannableString highlightMatches(Spannable toStyle)
	{
		SpannableString sb = new SpannableString(toStyle);
		
		// Matching runs over the plain text of the copy, so match offsets line up with the
		// spannable for setSpan.
		Matcher matcher = pattern.matcher(sb.toString());
		
		int count = 0;
		while( matcher.find() )
		{
			count ++ ;
			// Each match gets a new span object, because setting the same span again would move it
			// rather than add a range. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
			// uncolored.
			sb.setSpan(new ForegroundColorSpan(Color.parseColor("#6495ED")), matcher.start(0), matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		AppLog.i("Search", "STEP search found texts: "+ count);
		return sb;
	}
	
	private boolean isIMItem(int pos)
	{
		boolean isIMItem = false;
		AppLog.i("IM", "STEP search @isIMItem");
		// getItem returns null for headers and for positions past the data, so these also count as
		// message items.
		if((getItem(pos) instanceof ChatMessage) || getItem(pos) == null)
			isIMItem = true;
		return isIMItem;
	}
	
	private boolean isSessionItem(int pos)
	{
		boolean isSession = false;
		AppLog.i("IM", "STEP search @isSessionItem");
		if((getItem(pos) instanceof Conversation) || getItem(pos) == null)
			isSession = true;
		
		return isSession;
	}
	
	private boolean isHeaderRow(int pos)
	{
			
		// A header position of -1 marks an absent section. Example: 3 messages and 2 conversations
		// put headers at 0 and 4; 2 conversations alone put the only header at 0.
		boolean isHeader = false;
		int messageHeaderPos = -1;
		int sessionHeaderPos = -1;
		
		if(messageItems.size() > 0)
		{
			if(sessionItems.size() > 0)
			{
				messageHeaderPos = 0;
				sessionHeaderPos = messageItems.size() + 1;
			}
			else
			{
				messageHeaderPos = 0;
			}
		}
		else
		{
			if(sessionItems.size() > 0)
			{
				sessionHeaderPos = 0;
			}
		}
		
		if(messageHeaderPos >=0 && sessionHeaderPos >=0)
		{
			if((messageHeaderPos == pos) || (sessionHeaderPos == pos))
				isHeader = true;
		}
		else if(messageHeaderPos >= 0)
		{
			if( messageHeaderPos == pos )
				isHeader = true;
		}
		else if(sessionHeaderPos >=0)
		{
			if(sessionHeaderPos == pos)
				isHeader = true;
		}
		
		return isHeader;
	}
	
	/**
	 * The third parameter holds the number part of the address and is used only to look up the
	 * contact entry.
	 */
	private String resolveName(Contact contact, String address, String name)
	{
		String title = "";
		// Without a contact, an address with '@' yields its local part with "<sip:" removed, so
		// "<sip:123@host" becomes "123"; any other address goes through
		// BuddyManager.getBuddyDisplayName.
		if(contact == null)
		{
			if(address.contains("@"))
			{
				address = address.split("@")[0];
				address = address.replaceAll("<sip:", "");
				title = address;
			}
			else
			{
				title = BuddyManager.getBuddyDisplayName(address);
			}
		}
		else
		{
			Buddy entry = contact.findEntryByNumber(name);
			// When the contact has no entry for the number, the title is the contact's own display
			// name.
			if(entry == null)
			{
				if(address.contains("@"))
				{
					address = address.split("@")[0];
					address = address.replaceAll("<sip:", "");
					title = address;
				}
				else
				{
					title = BuddyManager.getBuddyDisplayName(address);
				}
				
				title = contact.getDisplayName();
			}
			else
			{	
				// A matched entry is titled from its linked contact when present, otherwise from
				// its profile.
				if(entry.getContact() != null)
				{
					title = entry.getContact().getDisplayName();
				}
				else
				{
					title = entry.getProfile().getDisplayName();
				}
			}
		}
		return title;
	}
}
