/*
 * Backs a list with one row per ContactDetail in the given list; getView fills a recycled or newly
 * inflated row and attaches a click listener that dials that row's number through the activity. A
 * null list is replaced by an empty one, so the list shows no rows instead of failing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.chigap.R;
import tj.tcell.client.android.phone.common.ui.contacts.phonecontacts.ViewPhoneContactActivity;

/**
 * The numbers of a phone contact: type label, number and, for a number linked to a buddy, the
 * buddy's presence icon. A tap on a row calls that number.
 */
public class NumbersAdapter extends BaseAdapter {
	private final Context context;
	private final ViewPhoneContactActivity activity;
	private final ArrayList<ContactDetail> items;

	public NumbersAdapter(Context context, ViewPhoneContactActivity activity, ArrayList<ContactDetail> items) {
		this.context = context;
		this.activity = activity;
		this.items = items != null ? items : new ArrayList<ContactDetail>();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The layout is inflated only when there is no row to recycle; a recycled row keeps its
		// old listener until it is replaced below.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.phonecontactnumberrow, parent, false);
		}
		ContactDetail detail = items.get(position);
		((TextView) row.findViewById(R.id.phoneNumberLabel)).setText(detail.getNumberTypeLabel());
		((TextView) row.findViewById(R.id.phoneNumberText)).setText(detail.getNumber());
		ImageView presence = (ImageView) row.findViewById(R.id.phoneNumberPresence);
		Buddy bud = detail.getBuddy();
		if (bud != null) {
			presence.setImageDrawable(BuddyManager.getPresenceIcon(
					bud.getStatus() != null ? bud.getStatus() : BuddyStatus.OFFLINE));
			presence.setVisibility(View.VISIBLE);
		} else {
			presence.setVisibility(View.GONE);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContactDetail item = ViewPhoneContactActivity.getContactItem(activity, position);
				// The number is normalized before being made dialable, and the result is dialled
				// through the activity.
				activity.dialNumber(Utils.toDialable(Utils.normalizeNumber(item.getNumber())), true);
			}
		});
		return row;
	}
}
