/*
 * Supplies the same bundled map_marker drawable for every marker, synchronously, decoding it once
 * and keeping it in the shared ImageCache.
 */
package com.welrilia.activity.main.maker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrilia.WelriliaApp;
import com.welrilia.activity.main.loading.IconLoader;
import com.welrilia.activity.main.loading.IconLoadingListener;
import com.welrilia.dal.interfaces.illness.IAbstractMapMarker;
import com.welrilia.welrilia.R;

/**
 * Loading image for marker.
 */
public class DefaultMarkerIconLoader implements IconLoader {
    
    private static final String DEFAULT_MARKER_BITMAP = "DEFAULT";

    @Override
    public void loadIcon(IAbstractMapMarker markerInfo, IconLoadingListener iconLoadingListener) {
        // The fixed key "DEFAULT" lives in the same cache as URL keys; on a miss the resource is
        // decoded and stored again.
        Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemCache(DEFAULT_MARKER_BITMAP);
        if (bitmap == null) {
            bitmap =  BitmapFactory.decodeResource(WelriliaApp.getContext().getResources(),R.drawable.map_marker);
            ImageCache.getInstance().addBitmapToMemoryCache(DEFAULT_MARKER_BITMAP, bitmap);
        }
        // The listener is called on the caller's thread before loadIcon returns, and markerInfo is
        // ignored.
        iconLoadingListener.loaded(bitmap);
    }
}
