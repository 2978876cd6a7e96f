/*
 * Feeds a list view with call history in one of two modes fixed at construction. When screen is
 * set, rows are CallRecord items from the given list, drawn by CallRowHolder in getCallView.
 * Otherwise rows are CallGroup items drawn here with a recycled CallRowViewHolder. getCount,
 * getItem and getView each test screen the same way, so one adapter never mixes the modes. In
 * group mode a row's label and color come from the call type, and its picture comes from a contact
 * looked up by the group's number.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

/**
 * Rows are read live from CallHistoryManager.groups on every call, so the count and items follow
 * that list directly.
 * <p>
 * Built with a ContactFragment2 and a list, it lists the calls of one number instead; the list is
 * used as given and must not be null.
 */
public final class CallLogAdapter extends BaseAdapter {
    final RecentCallsListActivity activity;
    /**
     * Set only by the activity constructor; per-number mode leaves it null and inflates through
     * LayoutInflater.from in getCallView instead.
     */
    private LayoutInflater inflater;

    private List contacts = null;
    final ContactFragment2 screen;

    public CallLogAdapter(RecentCallsListActivity activity) {
        super();
        this.activity = activity;
        this.screen = null;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CallLogAdapter(ContactFragment2 activity,List contacts) {
        super();
        this.activity = null;
        this.screen = activity;
        this.contacts = contacts;
    }


    @Override
    public int getCount() {
        if (screen != null) {
            return contacts.size();
        }
        return CallHistoryManager.groups.size();
    }

    /**
     * Reads the per-number list directly, so it works only in per-number mode; in group mode
     * contacts is null.
     */
    public CallRecord getContactAt(int i) {
        return (CallRecord) contacts.get(i);
    }

    @Override
    public Object getItem(int position) {
        if (screen != null) {
            return getContactAt(position);
        }
        return CallHistoryManager.groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever rows are added or removed above a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (screen != null) {
            return getCallView(position, convertView, parent);
        }
        CallGroup group = (CallGroup) getItem(position);

        CallRowViewHolder holder;

        // A recycled view is taken to carry the CallRowViewHolder that was attached below when it
        // was first inflated.
        if (convertView != null) {
            holder = (CallRowViewHolder) convertView.getTag();
        }

        else {
            // With a null parent, the row root's own layout_ attributes are not applied on
            // inflation.
            convertView = inflater.inflate(LayoutIds.recentCallRow, null);

            holder = new CallRowViewHolder(convertView);

            // Associate the holder with the row view
            convertView.setTag(holder);
        }

        // Pre-fetch the detail view
        TextView detailView = holder.getDetailView();

        // Adjust text color & message based on call type
        if (group.getType() != null) switch (group.getType()) {
            // A null type, or any type other than these three, leaves the detail view's text and
            // color as they were.
            case CHIGAP_CALL:
                detailView.setText(StringIds.chigapCallLabel);
                detailView.setTextColor(activity.getResources()
                        .getColor(ColorRes.callTextColor));
                break;

            case FREE_CALL:
                detailView.setText(StringIds.freeCallLabel);
                detailView.setTextColor(activity.getResources()
                        .getColor(ColorRes.callTextColor));
                break;

            case MISSED_CALL:
                detailView.setText(StringIds.missedCallLabel);

                detailView.setTextColor(activity.getResources()
                        .getColor(ColorRes.missedCallTextColor));

                break;
        }

        // Set names
        holder.getTitleView().setText(group.getName());

        // Set date
        holder.getSubtitleView().setText(Utils.formatListDate(group.getDate(), false));

        // Update icon
        ImageView iconView = holder.getIconView();

        // Set default icon
        iconView.setImageResource(DrawableRes.defaultContactIcon);

        // Find contact by number
        Contact contact = ContactManager2.findContactByNumber(
                group.getNumber());

        // Set bitmap for contact icon
        if (contact != null) {
            // The contact's picture replaces the default icon only when a contact matched the
            // number and has a bitmap; otherwise the default set above stays, so a recycled row
            // never keeps a previous contact's picture.
            Bitmap contactBitmap = Utils.getContactBitmap(
                    contact);

            if (contactBitmap != null) {
                iconView.setImageBitmap(contactBitmap);
            }
        }

        return convertView;
    }

    private View getCallView(int position, View convertView, ViewGroup parent) {
    	CallRecord contact = getContactAt(position);
    
    	CallRowHolder holder = null;

    	// The tag's type is checked because a recycled view may carry some other tag; without the
    	// check the cast below could fail.
    	if(convertView != null 
    			&& convertView.getTag() != null
    			&& convertView.getTag() instanceof CallRowHolder) {
    		
    		holder = (CallRowHolder) convertView.getTag();
    		
    	}
    	else {
    		LayoutInflater inflater = LayoutInflater.from(screen.getActivity());

    		// Inflated against the parent without attaching it, so the parent's layout params
    		// apply and the list adds the row itself.
    		convertView = inflater.inflate(LayoutIds.ay, parent, false);
    		
    		holder = new CallRowHolder(screen,convertView);
    		convertView.setTag(holder);
    	}
    	
    	holder.bind(contact);

        return holder.rowView;
    }
}
