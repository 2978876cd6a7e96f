/*
 * Backs a chat list whose rows are contact id strings held in its own items list. For each row,
 * getView reuses or creates a ChatItemHolder and resolves a display name, a status line and an
 * avatar. The current user's row is labelled specially, and isEnabled makes it unclickable. Other
 * rows draw on the shared BuddyManager state.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ChatListAdapter extends ArrayAdapter
{

    @Override
    public Object getItem(int pos) {
        // The superclass is built without a list, so its own storage stays empty. getItem,
        // getCount and getContactAt therefore all read the items field instead.
        return getItemString(pos);
    }

    public ChatListAdapter(Activity a, ArrayList items, ListView list, boolean selectable)
    {
        super(a, LayoutIds.chatListItem);
        this.activity = a;
        this.listView = list;
        this.selectable = selectable;
        this.items = items;
    }

    public boolean isEnabled(int position) {
        String contactId = getContactAt(position);
        // The row matching the current user is disabled. getCurrentUser never returns null, so
        // equals is safe even when contactId is null.
        return !getCurrentUser().equals(contactId);
    }

    private String getContactAt(int i)
    {
        return (String)items.get(i);
    }

    public int getCount()
    {
        return items.size();
    }

    @Override public long getItemId(int i)
    {
        // The position itself serves as the row id.
        return i;
    }

    public String getItemString(int i)
    {
        return (String)items.get(i);
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        String contactId = getContactAt(i);
        ChatItemHolder chatitemholder;
        // A fresh row gets a new holder stored in its tag. A recycled row reuses the holder from
        // its tag.
        if(view == null)
        {
            view = activity.getLayoutInflater().inflate(LayoutIds.chatListItem, null);
            chatitemholder = new ChatItemHolder(this, view, activity);
            view.setTag(chatitemholder);
        } else
        {
            chatitemholder = (ChatItemHolder)view.getTag();
        }

        TextView textview;
        chatitemholder.getIndicatorView();
        ImageView avatarView = chatitemholder.getAvatarView();
        // The default avatar is set first so that a recycled row never keeps the previous
        // contact's bitmap when no new bitmap is found below.
        avatarView.setImageResource(ChatResources.defaultAvatar);
        textview = chatitemholder.getNameView();
        TextView textview1 = chatitemholder.getStatusView();
        String itemText = null;
        String statusText = null;
        if(getCurrentUser().equals(contactId))
        {
            // Own-row label: the myself label plus the username in parentheses when the profile
            // has a non-empty username, the plain label when the profile or its username is
            // missing, and the raw user id when there is no profile at all.
            if(BuddyManager.myProfile != null)
                if(BuddyManager.myProfile.getProfile() != null)
                    if(BuddyManager.myProfile.getProfile().getUsername() != null && !BuddyManager.myProfile.getProfile().getUsername().isEmpty())
                        itemText = AppConfig.context.getResources().getString(StringIds.myselfLabel) + " (" + BuddyManager.myProfile.getProfile().getUsername() + ")";
                    else
                        itemText = AppConfig.context.getResources().getString(StringIds.myselfLabel);
                else
                    itemText = AppConfig.context.getResources().getString(StringIds.myselfLabel);
            else
                itemText = getCurrentUser();
            textview1.setText("");
            if(BuddyManager.myProfile != null && BuddyManager.myProfile.getAvatar() != null)
                avatarView.setImageBitmap(BuddyManager.myProfile.getAvatar());
        } else
        {
            Buddy buddy = (Buddy)BuddyManager.buddies.get(contactId);
            Contact avatarInfo = null;
            if(buddy != null)
            {
                avatarInfo = buddy.getContact();
                if(avatarInfo != null)
                {
                    // A linked contact's display name takes priority over the buddy's profile
                    // username.
                    itemText = avatarInfo.getDisplayName();
                } else
                {
                    ProfileSettings buddyProfile = buddy.getProfile();
                    itemText = buddyProfile.getUsername();
                }
                // Status is the online text when the status is set and not OFFLINE. Otherwise it
                // is "last seen" with the relative time when a last update time exists, and empty
                // when lastUpdateTime is 0.
                if(buddy.getStatus() != BuddyStatus.OFFLINE && buddy.getStatus() != null)
                    statusText = activity.getResources().getString(StringIds.onlineStatus);
                else
                if(buddy.getLastUpdateTime() != 0L)
                {
                    statusText = activity.getResources().getString(StringIds.lastSeenLabel) + ": " + Utils.formatRelativeTime(buddy.getLastUpdateTime());
                } else
                {
                    statusText = "";
                }
            } else
            if(contactId.contains("@"))
            {
                // Keeps the text before the first "@" and strips "<sip:". For example,
                // "<sip:alice@host>" becomes "alice".
                itemText = contactId.split("@")[0].replaceAll("<sip:", "");
                statusText = "";
            } else
            {
                itemText = BuddyManager.getBuddyDisplayName(contactId);
                statusText = "";
            }
            if(avatarInfo != null)
            {
                // A contact bitmap replaces the default avatar only for buddies that have a linked
                // contact.
                Bitmap bitmap1 = Utils.getContactBitmap(avatarInfo);
                if(bitmap1 != null)
                    avatarView.setImageBitmap(bitmap1);
            }
            textview1.setText(statusText);
        }
        textview.setText(itemText);
        return view;
    }

    private String getCurrentUser()
    {
        // The profile URI, when present, overrides the active account id. A missing id becomes ""
        // so callers can compare against it without a null check.
        String userId = AccountManager.getActiveAccountId();
        if(BuddyManager.myProfile != null && BuddyManager.myProfile.getUri() != null)
            userId = BuddyManager.myProfile.getUri();
        return userId != null ? userId : "";
    }

    private Activity activity;
    private ArrayList items;
    private ListView listView;
    private boolean selectable;
}
