/*
 * Background task that downloads a static map image around a location and re-encodes it as JPEG in
 * Base64. Back on the UI thread, it attaches the image bytes to the location and sends it as a
 * chat message. fetchStaticMap keeps the location in a field so that sendLocationImage can use it.
 * When no image is produced, the result is the empty string and nothing is sent. The constructor's
 * location string is not stored.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatStaticMapTask extends AsyncTask {
	LocationMessage location;
	final IMActivity activity;

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchStaticMap((LocationMessage[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		sendLocationImage((String) result);
	}

	public ChatStaticMapTask(IMActivity a, String locationString) {
		activity = a;
	}

	protected String fetchStaticMap(LocationMessage ... m) {
		location = m[0];
		InputStream mapImg = null;
		String base64 = "";

		try {

			if (location != null) {

				String locationString = location.getLatitude() + ","
						+ location.getLongitude();
				// The same "lat,lng" text sets both the map center and the red marker.
				String mapUrl = "http://maps.googleapis.com/maps/api/staticmap?center="
						+ locationString
						+ "&zoom=10&size=150x150&scale=2&markers=color:red%7C"
						+ locationString + "&sensor=false";

				try {
					mapImg = new URL(mapUrl).openStream();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Bitmap bm = BitmapFactory.decodeStream(mapImg);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				byte[] imageBytes = baos.toByteArray();
				// Flag 0 is Base64.DEFAULT, which adds line breaks. The decode below uses the same
				// flag, so the two match.
				base64 = Base64.encodeToString(imageBytes, 0);

			}

			return base64;
		} catch (Exception e) {
			AppLog.e("Error", e.getMessage());
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including after a caught exception.
			if (mapImg != null) {
				try {
					mapImg.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return base64;
	}

	protected void sendLocationImage(String b64) {
		
		try {
			if (activity.pendingTasks != null) {
				// The pending entry is removed before the result is checked, so a failed fetch
				// still clears it.
				activity.pendingTasks.remove(location.getConversationId());
			}
			if (!TextUtils.isEmpty(b64.toString())) {
				location.setData(Base64.decode(b64, 0));
	
				boolean group = activity.isGroupChat();
				AppLog.i("Location", "STEP location send 1: " + activity.contactId);
				ChatMessage msg = ImManager.sendLocation(activity.contactId,
						location, group);
	
				if (msg != null) {
					IMActivity.cancelComposingTimerOf(activity);
					
					activity.messageAdapter.addItem(msg);
					activity.messageAdapter.notifyDataSetChanged();
					ImTaskManager.refreshSession(activity.getContactId());
				}
				ImManager.sendOutgoingLocation(msg, group);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
