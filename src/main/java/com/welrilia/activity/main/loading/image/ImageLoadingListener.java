/*
 * Callback that receives a loaded bitmap together with the URL it came from.
 */
package com.welrilia.activity.main.loading.image;

import android.graphics.Bitmap;

public interface ImageLoadingListener {
    void loaded(Bitmap bitmap, String url);
}
