/*
 * Background task that fetches a contact for the given URI while holding AppStarter.initLock, and
 * keeps it in the image field. Back on the UI thread, it starts a group fetch if a contact was
 * found and always clears ContactManager2.loading. The token argument is unused.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ChatUriLoadTask extends AsyncTask {
	final IMActivity activity;
	Contact image = null;
	private ChatUriLoadTask(IMActivity a) {
		activity = a;
	}
	public ChatUriLoadTask(IMActivity a, ChatTimerToken t) {
		this(a);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadImageUri((Uri[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onImageLoaded((Void) result);
	}

	protected Void loadImageUri(Uri ... params) {

		synchronized (AppStarter.initLock) {
			Uri imageUri = params[0];

			image = ContactManager2.fetchContactFromPhone(imageUri);
			return null;
		}
	}

	protected void onImageLoaded(Void result) {
		super.onPostExecute(result);

		if (image != null) {
			BuddyManager.fetchGroupAsync(image);
		}

		ContactManager2.loading = false;
	}

}
