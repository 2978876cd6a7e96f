package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Class used for passing data between the worker thread
 * and the calling UI thread
 */
final class ImageLoadRequest
{
	/**
	 * Read as a Drawable in handleMessage; null falls back to resourceId, where -1 means none.
	 */
	public Object drawable;
	public Context context;
	public ImageView imageView;
	public Uri uri;
	public Object token;
	public int resourceId;
	public ImageLoadCallback callback;
	public CallerInfo contactRecord;
}
