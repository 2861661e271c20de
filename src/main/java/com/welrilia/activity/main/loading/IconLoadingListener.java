/*
 * Callback that receives an icon bitmap once an IconLoader has produced it.
 */
package com.welrilia.activity.main.loading;

import android.graphics.Bitmap;

public interface IconLoadingListener {
    void loaded(Bitmap icon);
}
