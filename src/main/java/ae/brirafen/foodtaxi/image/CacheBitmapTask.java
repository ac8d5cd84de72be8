/*
 * Holds decoded bitmaps in memory keyed by their url and drops the least recently used ones once
 * their total byte size passes an eighth of the app's memory class. ImageDownloadTask fills it
 * after each successful download, and getBitmap returns null for a url that was never cached or
 * has been evicted.
 */
package ae.brirafen.foodtaxi.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of downloaded bitmaps, by url.
 */
public class CacheBitmapTask {

    private LruCache<String, Bitmap> mMemoryCache;

    public CacheBitmapTask(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // an eighth of the app's memory, in bytes
        int cacheSize = manager.getMemoryClass() * 1024 * 1024 / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each entry by its bytes so that the byte limit above applies; e.g. a
                // 100x100 ARGB_8888 bitmap counts 40,000.
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap getBitmap(String url) {
        return mMemoryCache.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }
}
