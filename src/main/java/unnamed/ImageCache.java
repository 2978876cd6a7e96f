/*
 * Two-level bitmap cache: a memory LRU of up to 5 MiB of pixel data in front of a disk cache of up
 * to 10 MiB in the app's cache directory. init must run before getInstance, which otherwise
 * throws. put stores the bitmap in memory, then writes it as a JPEG through an Editor. get checks
 * memory first, then decodes from disk and puts hits back into memory. If the disk cache fails to
 * open it stays null, and all operations use memory only.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCache {

	private static ImageCache instance;

	private LruCache memoryCache = new LruCache(5 * 1024 * 1024) {
		@Override
		protected int sizeOf(Object key, Object value) {
			Bitmap bitmap = (Bitmap) value;
			// Size is counted in bytes of pixel data, e.g. a 100x100 ARGB_8888 bitmap has 400 row
			// bytes times 100 rows, which is 40000 bytes.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private WriteBuffer diskCache;
	public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
    }

	/**
	 * Get singleton instance of ImageCache.
	 *
	 * @return reference to use and call ImageCache functions.
	 */
	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			throw new IllegalStateException("ImageCacheNotInitialized");
		}

		return instance;
	}

	private ImageCache(Context context) {
		try {
			final String cacheName = "tcimg";
			final int appVersion = 1;
			File diskCacheDir = getDiskCacheDir(context,
					cacheName);
			// One value per entry, so index 0 is the only stream used in put and get.
			diskCache = WriteBuffer.open(diskCacheDir,
					appVersion, 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			// On failure diskCache stays null, and put, get and remove each check for that.
			e.printStackTrace();
		}
	}

	private File getDiskCacheDir(Context context, String uniqueName) {
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	private boolean writeBitmap(Bitmap bitmap, Editor editor)
			throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
			// A false result from compress makes put abort the edit instead of committing it.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			if (out != null) {
				// Closing flushes the buffered bytes; errors on a stream wrapped by the editor are
				// recorded in hasErrors instead of being thrown.
				out.close();
			}
		}

	}

	/**
	 * @param buddy
	 *            Buddy whose image is cached.
	 * @return cache key built from the buddy's URI, or null if there is none.
	 */
	public static String keyFor(Buddy buddy) {
		if (buddy == null || buddy.getUri() == null)
			return null;
		return ("bud_" + buddy.getUri())
				.replaceAll("\\.", "-")
				.replaceAll("@", "_");
	}

	/**
	 * Put value in cache.
	 *
	 * @param key
	 *            Key of the value seeked.
	 * @param bitmap
	 *            Bitmap to store.
	 */
	public void put(String key, Bitmap bitmap) {
		if (bitmap == null || key == null) {
			return;
		}
		memoryCache.put(key, bitmap);

		if(diskCache == null){
			return;
		}

		Editor editor = null;
		try {
			editor = diskCache.edit(key);
			// A null editor skips the disk write, and the bitmap stays only in memory.
			if (editor == null) {
				return;
			}

			if (writeBitmap(bitmap, editor)) {
				editor.commit();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			// Failures while aborting are ignored, including an IllegalStateException from an
			// editor that is no longer current.
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException ignored) {
			} catch (IllegalStateException e2) {
			}
		}
	}

	/**
	 * Get cached bitmap.
	 *
	 * @param key
	 *            Key seeked.
	 * @return Value found or null.
	 */
	public Bitmap get(String key) {
		Object memValue = memoryCache.get(key);
		Bitmap result = null;
		if (memValue != null && (memValue instanceof Bitmap)) {
			result = (Bitmap) memValue;
		} else {
			if(diskCache == null){
				return null;
			}

			Snapshot snapshot = null;
			try {
				snapshot = diskCache.get(key);
				if (snapshot == null) {
					return null;
				}
				// Index 0 is the single value the disk cache was opened with.
				final InputStream in = snapshot.getInputStream(0);
				if (in != null) {
					final BufferedInputStream buffIn = new BufferedInputStream(
							in, 8 * 1024);
					result = BitmapFactory.decodeStream(buffIn);
				}
			} catch (IOException e) {
				return null;
			} finally {
				// The snapshot's streams are closed after decoding, and also when decoding threw.
				if (snapshot != null) {
					snapshot.close();
				}
			}

			// LruCache rejects null keys, hence the check before a disk hit is put back into
			// memory.
			if (result != null && key != null) {
				memoryCache.put(key, result);
			}
		}

		return result;
	}

	/**
	 * Remove cache entry.
	 */
	public void remove(String key) {
		if (key == null) {
			return;
		}

		// The memory copy is removed even if the disk removal then fails.
		memoryCache.remove(key);
		if(diskCache != null) {
			try {
				diskCache.remove(key);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
