package tj.tcell.client.android.phone.common.ui.contacts.buddies.search;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;

import tj.tcell.client.android.phone.chigap.R;
import unnamed.Buddy;
import unnamed.BuddyManager;

/**
 * Shows a search result that is not a buddy yet (extra "contactId"), with a button that sends the
 * add request for its URI.
 */
public class ViewSearchedBuddyActivity extends Activity implements View.OnClickListener {

	private Buddy buddy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searched_buddy_view);

		buddy = findFoundBuddy(getIntent().getStringExtra("contactId"));
		if (buddy == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.searched_buddy_name)).setText(
				buddy.getDisplayName() != null ? buddy.getDisplayName() : buddy.getContactId());
		Bitmap avatar = buddy.getAvatar();
		if (avatar != null) {
			((ImageView) findViewById(R.id.searched_buddy_avatar)).setImageBitmap(avatar);
		}
		findViewById(R.id.searched_buddy_add).setOnClickListener(this);
	}

	/** The search result with this contact id, or null when the results no longer hold it. */
	private static Buddy findFoundBuddy(String contactId) {
		if (contactId == null || BuddyManager.searchResults == null) {
			return null;
		}
		Iterator it = BuddyManager.searchResults.values().iterator();
		while (it.hasNext()) {
			Buddy found = (Buddy) it.next();
			if (contactId.equals(found.getContactId())) {
				return found;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.searched_buddy_add) {
			BuddyManager.addBuddy(buddy.getUri());
			finish();
		}
	}
}
