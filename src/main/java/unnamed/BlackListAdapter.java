/*
 * Binds a blacklist to list rows, with one marker entry drawn as a count header and every other
 * entry drawn as a blocked-number row. getView picks the layout from the item text, reuses a
 * recycled row only when it carries a BlackListItemHolder, and fills it from BuddyManager lookups.
 * Each row's action text gets its own BlackListItemClickListener, which writes the chosen number
 * back to the hosting BlackListActivity. The adapter and ArrayAdapter share one list, so the
 * header count and the rows always agree.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.chigap.R;
import tj.tcell.client.android.phone.common.ui.userprofile.BlackListActivity;

/**
 * The adapter registers itself as a click listener, but its onClick is empty; the row clicks are
 * handled by BlackListItemClickListener instead.
 */
public class BlackListAdapter extends ArrayAdapter
    implements android.view.View.OnClickListener
{

    /**
     * The host must be a BlackListActivity, or the cast throws ClassCastException. items ends up
     * as the same list passed to super, so items.size() counts the marker too.
     */
    public BlackListAdapter(Activity hostActivity, ArrayList list)
    {
        super(hostActivity, LayoutIds.blacklist_item, list);
        itemClicked = false;
        selectedPosition = 0;
        items = new ArrayList();
        activity = (BlackListActivity)hostActivity;
        items = list;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        String s = getItemText(i);
        AppLog.d("BlackListAct", (new StringBuilder()).append("STEP size of black: ").append(items.size()).toString());
        // The marker item is rendered as the count header, every other item as a number row
        View countView;
        BlackListItemHolder holder;
        // The header is inflated fresh every time and never gets a tag, so a header handed back
        // later as convertView fails the holder check below and is replaced by a newly inflated
        // number row.
        if(view == null)
        {
            if(s.equals("wiforon_NUMBER_ITEM_STRING"))
            {
                countView = activity.getLayoutInflater().inflate(LayoutIds.blacklist_count_item, viewgroup, false);
                holder = null;
            } else
            {
                view = activity.getLayoutInflater().inflate(LayoutIds.blacklist_item, viewgroup, false);
                holder = new BlackListItemHolder(this, view);
                view.setTag(holder);
                countView = null;
            }
        } else
        if(s.equals("wiforon_NUMBER_ITEM_STRING"))
        {
            countView = activity.getLayoutInflater().inflate(LayoutIds.blacklist_count_item, viewgroup, false);
            holder = null;
        } else
        if(view.getTag() instanceof BlackListItemHolder)
        {
            holder = (BlackListItemHolder)view.getTag();
            countView = null;
        } else
        {
            view = activity.getLayoutInflater().inflate(LayoutIds.blacklist_item, viewgroup, false);
            holder = new BlackListItemHolder(this, view);
            view.setTag(holder);
            countView = null;
        }
        if(s.equals("wiforon_NUMBER_ITEM_STRING"))
        {
            RelativeLayout countLayout = (RelativeLayout)countView.findViewById(ViewIds.count_layout);
            countLayout.setPadding(0, 20, 0, 20);
            // The marker is not counted: a list with the marker plus three numbers shows "3 " and
            // the suffix, while a list holding only the marker hides the header content.
            if(items.size() - 1 > 0)
            {
                countLayout.setVisibility(0);
                ((TextView)countView.findViewById(ViewIds.count_text)).setText((new StringBuilder()).append(String.valueOf(items.size() - 1)).append(" ").append(activity.getResources().getString(StringIds.count_suffix)).toString());
            } else
            {
                countLayout.setVisibility(8);
            }
            // The header cannot be touched or clicked; its count layout above decides what shows.
            countView.setOnTouchListener(null);
            countView.setClickable(false);
            countView.setVisibility(View.VISIBLE);
        } else
        {
            TextView titleView = holder.getTitleView();
            TextView textview = holder.getSubtitleView();
            TextView textview1 = holder.getActionView();
            ImageView imageview = holder.getAvatarView();
            // The default avatar is set first so that a recycled row never keeps the previous
            // number's picture when this buddy has none.
            imageview.setImageResource(R.drawable.img_avatar_image);
            textview1.setClickable(true);
            textview1.setOnClickListener(new BlackListItemClickListener(this, s));
            // Strips the SIP wrapping before the lookup, so "<sip:123>" is looked up as "123".
            Buddy buddy = BuddyManager.getBuddy(s.replace("sip:", "").replace("<", "").replace(">", ""));
            if(buddy != null)
            {
                titleView.setVisibility(0);
                textview.setVisibility(0);
                titleView.setText(BuddyManager.getBuddyDisplayName(buddy.getName()));
                Contact contact = buddy.getContact();
                // The subtitle prefers the contact record's name for this buddy and falls back to
                // the profile's display text.
                if(contact != null && contact.findRecordByName(buddy.getName()) != null)
                    textview.setText(contact.findRecordByName(buddy.getName()).getContactName());
                else
                    textview.setText(buddy.getProfile().getDisplayText());
                // Avatar priority is the buddy's own picture, then the contact's, then the default
                // set above.
                if(buddy.getAvatar() != null)
                    imageview.setImageBitmap(buddy.getAvatar());
                else
                if(contact != null && contact.getAvatar() != null)
                    imageview.setImageBitmap(contact.getAvatar());
            } else
            {
                // For a number with no buddy, the title is hidden and the subtitle shows the raw
                // item text unless displayNames holds a non-empty name for it.
                titleView.setVisibility(8);
                textview.setVisibility(0);
                textview.setText(s);
                String displayName = (String)BuddyManager.displayNames.get(s);
                if(displayName != null)
                {
                    if(!TextUtils.isEmpty(displayName))
                        textview.setText(displayName);
                    else
                        textview.setText(s);
                } else
                {
                    String storedName = (String)BuddyManager.displayNames.get(s);
                    if(storedName != null || !TextUtils.isEmpty(storedName))
                        textview.setText(storedName);
                }
            }
        }
        // The header view is returned for the marker and the holder-backed row for everything
        // else.
        return !s.equals("wiforon_NUMBER_ITEM_STRING") ? view : countView;
    }

    private String getItemText(int i)
    {
        return (String)getItem(i);
    }

    public void onClick(View view)
    {
    }

    /**
     * Set to true by BlackListItemClickListener when a row's action is tapped.
     */
    public boolean itemClicked;
    BlackListActivity activity;
    ArrayList items;
    public int selectedPosition;
    private static final String TAG = AppConfig.appName;
}
