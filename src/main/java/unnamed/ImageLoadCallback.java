/*
 * Callback run once a queued contact image request has been applied.
 */
package unnamed;

import android.widget.ImageView;

public interface ImageLoadCallback {
	public void onImageLoaded(int msgType, Object token, ImageView imageView, boolean replacedDrawable);
}
