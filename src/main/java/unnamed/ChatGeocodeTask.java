/*
 * Background task that turns four coordinate strings into a location message and a one-line place
 * name, then starts a map fetch for it. reverseGeocode parses the strings into the location field
 * and asks the platform geocoder for one address. onPostExecute runs on the UI thread and hands
 * that text, with the stored location, to a ChatStaticMapTask. It then records the task in
 * pendingTasks under the location's conversation id.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ParseException;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatGeocodeTask extends AsyncTask {
	LocationMessage location;
	final IMActivity activity;
	Context context;

	@Override
	protected Object doInBackground(Object[] params) {
		return reverseGeocode((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		sendLocationMessage((String) result);
	}

	public ChatGeocodeTask(IMActivity a, Context c) {
		activity = a;
		context = c;
	}

	protected String reverseGeocode(String ... p) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());

		// The order is latitude, longitude, accuracy, altitude, while the constructor below takes
		// altitude before accuracy.
		String lat = p[0];
		String lng = p[1];
		String acc = p[2];
		String alt = p[3];
		try {
			location = new LocationMessage("",
					Double.parseDouble(lat),
					Double.parseDouble(lng),
					Double.parseDouble(alt), 0,
					Float.parseFloat(acc));
			location.setConversationId(ImTaskManager.generateTimestampId());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A single space, not an empty string, is returned when no address is found or the lookup
		// throws.
		String reverseGeocoded = " ";
		try {
			List<Address> sources = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (sources != null && sources.size() > 0) {

				Address a = sources.get(0);
				String city = a.getLocality();
				String country = a.getCountryName();

				StringBuilder sb = new StringBuilder();
				// The first address line is used whenever the highest line index is 0 or above, that
				// is, with one or more lines.
				if (a.getMaxAddressLineIndex() >= 0) {
					String line = a.getAddressLine(0);
					sb.append(line);
				}
				if (!TextUtils.isEmpty(city)) {
					// A space goes only between non-empty parts. For example, address line "A",
					// city "B" and no country give "A B".
					if (!TextUtils.isEmpty(sb.toString())) {
						sb.append(" ");
					}
					sb.append(city);
				}
				if (!TextUtils.isEmpty(country)) {
					if (!TextUtils.isEmpty(sb.toString())) {
						sb.append(" ");
					}
					sb.append(country);
				}
				String placeString = sb.toString();

				reverseGeocoded = placeString;
			} else {
				reverseGeocoded = " ";
			}

		} catch (IOException ioException) {
			// Catch network or other I/O problems
			AppLog.e("LocationSampleActivity",
					"IO Exception in getFromLocation()");
			ioException.printStackTrace();
		} catch (IllegalArgumentException illegalArgumentException) {
			// Catch invalid latitude or longitude values
			AppLog.e("LocationSampleActivity",
					"Illegal arguments " + Double.toString(location.getLatitude())
							+ " , "
							+ Double.toString(location.getLongitude())
							+ " passed to address service");
			illegalArgumentException.printStackTrace();
		}

		return reverseGeocoded;
	}

	protected void sendLocationMessage(String addressString) {
		
		try {
			ChatStaticMapTask sendLocTask = new ChatStaticMapTask(activity, addressString);
			
			sendLocTask.execute(new LocationMessage[]{location});
			
			// The task is recorded only after execute returns, so a rejected execution leaves no
			// entry.
			activity.pendingTasks.put(location.getConversationId(), sendLocTask);
		} catch (RejectedExecutionException r) {
			r.printStackTrace();
		}
	}

}
