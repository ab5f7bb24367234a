/*
 * Wraps one static LruCache whose entries are sized in bitmap bytes. The one-eighth-heap limit is
 * therefore a byte budget, and the least recently used bitmaps are evicted once the budget is
 * passed.
 */
package com.evvinex.yoyolib.lib.help;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps for ImageLoader, keyed by url (+hash). Callers create a new
 * instance for each load, so all instances share one LRU store limited to 1/8 of the heap.
 */
public class SmartMemoryCache {

    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /**
     * The cached bitmap, or null when none is held (or it has been recycled).
     */
    public Bitmap get(String key) {
        Bitmap bitmap = cache.get(key);
        // A caller may recycle a bitmap that is still cached; such an entry is dropped here so
        // that it is never handed out again.
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        // put replaces any bitmap already stored under key, and LruCache evicts old entries right
        // here when the total passes the budget.
        cache.put(key, bitmap);
    }
}
