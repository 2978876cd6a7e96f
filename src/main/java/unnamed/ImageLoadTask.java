/*
 * Background task that looks up the chat's background image path and, on a worker thread, picks
 * one UI runnable to post. It shows the file with Picasso, shows an error toast on
 * OutOfMemoryError, or clears the avatar view when there is no path or file. Results go back
 * through runOnUiThread rather than onPostExecute.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

    public ImageLoadTask(IMActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String filePath = ImTaskManager.getBackgroundImagePath(activity
                .getContactId());

        // A null path and a missing file are handled alike, by resetting the view.
        if (filePath != null && new File(filePath).exists()) {
            try {
                // decoded only to detect OutOfMemoryError before showing the image
                @SuppressWarnings("unused") Bitmap temp = BitmapFactory.decodeFile(filePath);
                activity.runOnUiThread(new ImageShowRunnable(this, filePath));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Only OutOfMemoryError is caught; the decoded bitmap itself is discarded.
                activity.runOnUiThread(new ImageErrorToastRunnable(this));
            }
        } else {
            activity.runOnUiThread(new ImageResetRunnable(this));
        }

        return null;
    }

    final IMActivity activity;
}
