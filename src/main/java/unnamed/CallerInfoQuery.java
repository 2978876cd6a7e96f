package unnamed;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks a caller up in the phone's contacts in the background, by contact URI or by number, and
 * tells every listener that joined the query (each with its own token and cookie) once the
 * CallerInfo is read.
 */
public class CallerInfoQuery {

	private static final class Listener {
		final int token;
		final QueryListener listener;
		final Object cookie;

		Listener(int token, QueryListener listener, Object cookie) {
			this.token = token;
			this.listener = listener;
			this.cookie = cookie;
		}
	}

	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Context context;
	private final Uri uri;
	/** The number looked up; null for a query by contact URI. */
	private String number;
	private CallerInfo result;

	private CallerInfoQuery(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	public static CallerInfoQuery startQueryByUri(int token, Context context, Uri contactRef,
			QueryListener listener, Object cookie) {
		CallerInfoQuery query = new CallerInfoQuery(context, contactRef);
		query.addQueryListener(token, listener, cookie);
		query.start(token);
		return query;
	}

	public static CallerInfoQuery startQueryByNumber(int token, Context context, String number,
			QueryListener listener, Object cookie) {
		Uri contactRef = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number));
		CallerInfoQuery query = new CallerInfoQuery(context, contactRef);
		query.number = number;
		query.addQueryListener(token, listener, cookie);
		query.start(token);
		return query;
	}

	/**
	 * Joins the query; a listener that joins after it finished is told at once.
	 */
	public synchronized void addQueryListener(int token, QueryListener listener, Object cookie) {
		if (listener == null) {
			return;
		}
		if (result != null) {
			listener.onQueryComplete(token, cookie, result);
			return;
		}
		listeners.add(new Listener(token, listener, cookie));
	}

	private void start(int token) {
		new AsyncQueryHandler(context.getContentResolver()) {
			@Override
			protected void onQueryComplete(int t, Object cookie, Cursor cursor) {
				finish(CallerInfo.getCallerInfo(context, uri, cursor));
			}
		}.startQuery(token, null, uri, null, null, null, null);
	}

	private void finish(CallerInfo info) {
		// A number that no contact holds is still shown as the number.
		if (info.number == null) {
			info.number = number;
		}
		List<Listener> toTell;
		synchronized (this) {
			result = info;
			toTell = new ArrayList<Listener>(listeners);
			listeners.clear();
		}
		for (Listener l : toTell) {
			l.listener.onQueryComplete(l.token, l.cookie, info);
		}
	}
}
