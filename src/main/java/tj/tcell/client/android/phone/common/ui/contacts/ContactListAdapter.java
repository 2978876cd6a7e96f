/*
 * Feeds the contact search list from a fixed list of ContactItem, building each row from the
 * item's display name and an icon looked up through the search activity.
 */
package tj.tcell.client.android.phone.common.ui.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.chigap.R;
import unnamed.ContactItem;
import unnamed.ContactListManager;

/**
 * Rows of the contact search: the item's display name and its icon from the search screen.
 */
public class ContactListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ContactSearchActivity activity;
	private final ArrayList<ContactItem> items;

	public ContactListAdapter(Context context, ContactSearchActivity activity, ArrayList<ContactItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		// A null list is replaced by an empty one, so the count is 0 and no row is requested.
		this.items = items == null ? new ArrayList<ContactItem>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflates only when no recycled row is given; a recycled row has both views overwritten
		// below, so no stale name or icon remains.
		if (row == null) {
			row = inflater.inflate(R.layout.search_contact_row, parent, false);
		}
		ContactItem item = items.get(position);
		((TextView) row.findViewById(R.id.search_contact_name)).setText(ContactListManager.getDisplayName(item));
		((ImageView) row.findViewById(R.id.search_contact_icon)).setImageDrawable(ContactSearchActivity.getItemIcon(activity, item));
		return row;
	}
}
