package com.welrilia.activity.main.maker;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps shared by the image and marker loaders; keys are URLs or fixed names.
 * LruCache is thread-safe, so it may be used from background tasks.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, Bitmap> memoryCache;

    private ImageCache() {
        // An eighth of the heap, counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Null when nothing is cached under the key.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}
