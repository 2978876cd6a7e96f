package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;

public class SessionListAdapter extends ArrayAdapter
{
	Activity activity;
	ListView listView;
	
	public SessionListAdapter( Activity activity, ArrayList items, ListView listView )
	{
		super(activity, LayoutIds.sessionListItem, items);
		this.activity = activity;
		this.listView = listView;
	}
	
	/**
	 * Reads through whatever adapter the list view currently holds, not this adapter's own list,
	 * so positions refer to that adapter.
	 */
	private Conversation getSessionAt(int pos)
	{
		return (Conversation)((ListView)listView).getAdapter().getItem(pos);
	}
	
	@Override
	public View getView( int position, View rowView, ViewGroup parent )
	{
		Conversation session = getSessionAt(position);
		SessionViewHolder holder;
		
		if( rowView == null )
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(LayoutIds.sessionListItem, null);
			holder = new SessionViewHolder(this, rowView, activity);
			rowView.setTag(holder);
		}
		else
		{
			holder = (SessionViewHolder)rowView.getTag();
		}
		
		// Called only so the anchor is looked up and cached before the badge is built on it.
		holder.getBadgeAnchor();
		ImageView avatarView = holder.getAvatarView();
		// Rows are recycled, so the avatar is reset first; otherwise a bitmap from the row's
		// previous session would stay when no contact bitmap is found.
		avatarView.setImageResource(ChatResources.defaultAvatar);
		TextView titleView = holder.getTitleView();
		
		// With no contact map loaded, only the avatar is reset; the title, preview, time and badge
		// keep their earlier text.
		if(ContactManager2.contactsById != null)
		{
			AppLog.i("Group", "STEP group chat: " + session.isBlocked());
			
			String title = "";
			String address = "";
			String preview = session.getPreview();
			
			// Non-blocked sessions are keyed by address; the other branch casts to
			// ChatSessionStatus and reads a chat id instead.
			if(session.isBlocked() == false)
			{
				Contact contact = session.getSettings();
				address = session.getAddress();

				if(contact == null)
				{
					if(address.contains("@"))
					{
						// Example: "<sip:1234@host" splits to "<sip:1234", and removing "<sip:"
						// leaves "1234".
						title = address.split("@")[0].replaceAll("<sip:", "");
					}
					else
					{
						title = BuddyManager.getBuddyDisplayName(address);
					}
				}
				else
				{
					Bitmap bitmap = Utils.getContactBitmap(contact);
					if(bitmap != null)
						avatarView.setImageBitmap(bitmap);
					
					// The part before "@" is the number used to find the matching entry in the
					// contact.
					String name = address;
					if(address.contains("@"))
					{
						String[] parts = address.split("@");
						name = parts[0];
					}
					
					Buddy entry = contact.findEntryByNumber(name);
					if(entry == null)
					{
						if(address.contains("@"))
						{
							title = address.split("@")[0].replaceAll("<sip:", "");
						}
						else
						{
							title = BuddyManager.getBuddyDisplayName(address);
						}
						
						title = contact.getDisplayName();
					}
					else
					{
						if(entry.getStatus() == BuddyStatus.OFFLINE || entry.getStatus() == null)
						{
							if(entry.getLastUpdateTime() != 0)
							{
								title += activity.getResources().getString(StringIds.lastSeenLabel) + ": " + Utils.formatRelativeTime(entry.getLastUpdateTime());
							}
						}
								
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
				
				titleView.setText(title);
				
				// unread count one2one
				BadgeView unreadBdg = holder.getUnreadBadge();
				String myAddress = AccountManager.getActiveAccountId();

				// One-to-one unread counts are keyed by the peer address; group rows use
				// countUnreadIncoming with the chat id.
				int count = ImHistoryStore.countUnreadFrom(myAddress, address);
				AppLog.i("Unread", "STEP unread msg one2one: " + count);
				// The badge text is set only for a positive count; zero takes the other branch.
				if(count > 0) {
					unreadBdg.setText(count + "");
					unreadBdg.show();
				}
				else {
					unreadBdg.hide();
				}
					
				TextView previewView = holder.getPreviewView();
				
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(preview);
				// Emoticon images are scaled to 18dp to fit the preview text.
				EmoticonHelper.getInstance().applyEmoticons(builder, Utils.dpToPixels(18));
				previewView.setText(builder);
				String startTime = Utils.formatSmartTime(session.getStartTime());
				
				holder.getTimeView().setText(startTime);
			}
			else
			{
				ChatSession sessionStatus = (ChatSession)session;
				String chatId = sessionStatus.getChatId();
				
				Bitmap bitmap = sessionStatus.getAvatar();
				if(bitmap != null)
					avatarView.setImageBitmap(bitmap);
				else
					avatarView.setImageResource(ChatResources.defaultGroupAvatar);
				
				String ownerId = sessionStatus.getOwnerId(); 
				
				// A null or empty owner id both fall back to the default group name.
				if(ownerId != null)
				{
					if(!TextUtils.isEmpty(ownerId))
						titleView.setText(ownerId);
					else
						titleView.setText(StringIds.defaultGroupName);
				}
				else
					titleView.setText(StringIds.defaultGroupName);
				
				// unread count on group chat
				BadgeView unreadBdg = holder.getUnreadBadge();
				
				int count = ImHistoryStore.countUnreadIncoming(AccountManager.getActiveAccountId(), chatId);
				if(count > 0) {
					unreadBdg.setText(count + "");
					unreadBdg.show();
				}
				else {
					unreadBdg.hide();
				}
				
				TextView previewView = holder.getPreviewView();
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(preview);
				EmoticonHelper.getInstance().applyEmoticons(builder, Utils.dpToPixels(18));
				previewView.setText(builder);
				TextView timeView = holder.getTimeView();
				
				// A group with no messages shows its end time if it has one; if it has neither,
				// the time text is left unchanged.
				if(sessionStatus.getMessages().size() == 0)
				{
					if(sessionStatus.getEndTime() != null)
					{
						timeView.setText(Utils.formatSmartTime(sessionStatus.getEndTime()));
					}
				}
				else
				{
					timeView.setText(Utils.formatSmartTime(sessionStatus.getStartTime()));
				}
			}
		}
		
		return rowView;
	}

}
