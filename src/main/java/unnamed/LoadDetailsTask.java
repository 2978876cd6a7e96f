package unnamed;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;

import tj.tcell.client.android.phone.common.ui.call.history.CallDetailActivity;

/**
 * Reads the call log row the screen was opened with (its intent data, read with
 * CALL_LOG_PROJECTION) in the background and fills the details on the UI thread. The call info
 * is the saved contact of the number, or a contact made up only for the number.
 */
public class LoadDetailsTask extends AsyncTask<Void, Void, Boolean> {
	final CallDetailActivity activity;

	private String number;
	private long date;
	private long duration;
	private int callType;
	private Contact contact;
	private Bitmap photo;

	public LoadDetailsTask(CallDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Uri uri = activity.getIntent().getData();
		if (uri == null) {
			return Boolean.FALSE;
		}
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, CallDetailActivity.CALL_LOG_PROJECTION, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return Boolean.FALSE;
			}
			// Column order: id, number, date, duration, type.
			number = cursor.getString(1);
			date = cursor.getLong(2);
			duration = cursor.getLong(3);
			callType = cursor.getInt(4);
		} catch (Exception e) {
			CallDetailActivity.log("LoadDetailsTask", "query failed: " + e);
			return Boolean.FALSE;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (number == null) {
			number = "";
		}

		contact = ContactManager2.findContactByNumber(number);
		if (contact == null) {
			contact = new Contact();
			contact.setDisplayName(number);
		} else {
			photo = Utils.getContactBitmap(contact);
		}
		return Boolean.TRUE;
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		if (activity.isFinishing()) {
			return;
		}
		if (!loaded.booleanValue()) {
			CallDetailActivity.setCallInfo(activity, null);
			CallDetailActivity.updateViews(activity);
			return;
		}

		CallDetailActivity.setPhoneNumber(activity, number);
		CallDetailActivity.setCallInfo(activity, contact);
		CallDetailActivity.setHasContact(activity, contact.isSaved());
		CallDetailActivity.setContactName(activity, contact.getDisplayName());

		CallDetailActivity.getNameText(activity).setText(contact.getDisplayName());
		CallDetailActivity.getNumberText(activity).setText(number);
		CallDetailActivity.getDateText(activity).setText(DateUtils.formatDateTime(activity, date,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));

		// As in the call list: missed and every other type besides incoming and outgoing share one
		// label, and they have no duration.
		int typeLabel;
		switch (callType) {
		case Calls.INCOMING_TYPE:
			typeLabel = StringIds.dx;
			break;
		case Calls.OUTGOING_TYPE:
			typeLabel = StringIds.fb;
			break;
		default:
			typeLabel = StringIds.es;
			break;
		}
		CallDetailActivity.getTypeText(activity).setText(typeLabel);
		CallDetailActivity.getDurationText(activity).setText(duration > 0
				? CallDetailActivity.formatDuration(activity, duration) : "-");

		if (photo != null) {
			CallDetailActivity.getPhotoView(activity).setImageBitmap(photo);
		}
		CallDetailActivity.updateViews(activity);
	}
}
