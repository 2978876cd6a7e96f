package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** Least Recently Used (LRU) Cache for Bitmaps
 */

public class BitmapCache extends LruCache {
    /**
     * @param maxKb max cache size in kilobytes
     */
    public BitmapCache(int maxKb) {
        super(maxKb);
    }

    @Override
	protected int sizeOf(Object key, Object value) {
        // Sizes are in kilobytes to match maxKb. Bitmaps under 1024 bytes count as 0. A 300x300
        // ARGB_8888 bitmap is 360000 bytes, which counts as 351.
        return sizeInKb((String) key, (Bitmap) value);
    }

    protected int sizeInKb(String key, Bitmap value) {
        return (value.getByteCount() / 1024);
    }

    /** Default Cache Size 
     * 
     * @return Return parameter to use as default value; 1/64th java heap size in kilobytes
     */
    public static int defaultCacheSize() {
        // Example: a 256 MB heap is 262144 KB, and 262144 / 64 gives 4096 KB.
        final int maxKb = (int)(Runtime.getRuntime().maxMemory() / 1024);
        return maxKb / 64;
    }

     /** Put bitmap into cache; url is key
     * 
     * @param url Bitmap source
     * @param bitmap Bitmap image to cache 
     */
    public void cacheBitmap(String url, Bitmap bitmap) {
        // An existing entry is kept. A second bitmap for the same url is ignored.
        if(getBitmap(url) == null) {
            put(url, bitmap);
        }
    }

    /** Get Bitmap from cache
     * 
     * @param url bitmap cache key
     * @return corresponding bitmap
     */
    public Bitmap getBitmap(String url) {
        return (Bitmap) get(url);
    }

    /** Remove Bitmap from cache if it exists
     * 
     * @param url bitmap cache key
     */
    public void removeBitmap(String url) {
        remove(url);
    }

    /** Remove all elms in cache 
     */
    public void clearCache() {
        evictAll();
    }
}
