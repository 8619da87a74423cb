/*
 * An in-memory bitmap cache for Volley's ImageLoader, keyed by URL and measured in kilobytes. The
 * default limit is a tenth of the maximum heap. Because sizeOf also reports kilobytes, the LRU
 * eviction compares like units.
 */
package ro.dornevik.main.helpers.files;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import androidx.collection.LruCache;

import ro.dornevik.main.helpers.Logger;

public class BitmapMemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static final String TAG = "a";

    public BitmapMemoryCache() {
        this(defaultCacheSize());
    }

    /**
     * @return cache size in kilobytes
     */
    public static int defaultCacheSize() {
        // Dividing maxMemory by 1024 gives kilobytes, and dividing again by 10 takes a tenth. For
        // example, a 256 MB heap is 262144 KB, which gives a limit of 26214 KB.
        int sizeInKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
        Logger.debug(TAG, "memory cache size in kb = " + sizeInKilobytes);
        return sizeInKilobytes;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    public BitmapMemoryCache(int sizeInKilobytes) {
        super(sizeInKilobytes);
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        // Reports each entry's weight in kilobytes to match the constructor's limit. For example,
        // a 1000×1000 ARGB_8888 bitmap has 4000 row bytes, so 4000 × 1000 / 1024 gives 3906 KB.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
