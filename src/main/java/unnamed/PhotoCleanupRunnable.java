/*
 * Saves the bitmap as a JPEG at path through ImageUtils and, if a file comes back, passes it to
 * ImActionNames.uploadAvatar and then deletes that local file. After that it hands the uri's
 * string form to ImageUtils.deleteMediaStoreImage.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class PhotoCleanupRunnable implements Runnable {
	final SettingsActivity activity;
    final String path;
    final Bitmap bitmap;
    final Uri uri;
    
    public PhotoCleanupRunnable(SettingsActivity activity, String path, Bitmap bitmap, Uri uri) {
    	this.activity = activity;
    	this.path = path;
    	this.bitmap = bitmap;
    	this.uri = uri;
    }
	
    public void run() {
        final File file = ImageUtils.saveBitmapAsJpeg(path, bitmap);
        if (file != null) {
            ImActionNames.uploadAvatar(file);
            file.delete();
        }
        
        // Runs whether or not saving returned a file, and uri must be non-null for toString.
        ImageUtils.deleteMediaStoreImage(uri.toString());
    }
}
