/*
 * Adapter that draws each item as a buddy row, showing the shown name, number and avatar.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of found buddies or friend requests: avatar, shown name and number.
 */
public class BuddyListAdapter extends ArrayAdapter<Object> {
	private final Activity activity;

	/**
	 * Resource id 0 is passed because getView inflates its own layout. Every item must be a Buddy,
	 * or the cast in getView fails.
	 */
	public BuddyListAdapter(Context context, Activity activity, List items) {
		super(context, 0, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The row is inflated with the parent but not attached, so it takes the parent's
			// layout params; recycled rows skip this.
			row = activity.getLayoutInflater().inflate(tj.tcell.client.android.phone.chigap.R.layout.buddy_row, parent, false);
		}
		Buddy buddy = (Buddy) getItem(position);
		String name = ContactListManager.getDisplayName(buddy);
		((TextView) row.findViewById(tj.tcell.client.android.phone.chigap.R.id.buddy_row_name)).setText(name);
		((TextView) row.findViewById(tj.tcell.client.android.phone.chigap.R.id.buddy_row_number)).setText(buddy.getContactId());
		ImageView avatar = (ImageView) row.findViewById(tj.tcell.client.android.phone.chigap.R.id.buddy_row_avatar);
		// Both branches set the image because a recycled row may still show an earlier buddy's
		// photo. A buddy with no bitmap gets the default avatar.
		if (buddy.getAvatar() != null) {
			avatar.setImageBitmap(buddy.getAvatar());
		} else {
			avatar.setImageResource(DrawableIds.avatar);
		}
		return row;
	}
}
