/*
 * Fetches a sponsored marker's icon off the main thread and hands it to a listener on the main
 * thread. loadIcon stores the marker and listener, then starts the task. doInBackground asks the
 * data source for a URL and checks the shared ImageCache under that URL. Only on a miss does it
 * download with Picasso and cache the result. onPostExecute then passes the bitmap to the
 * listener.
 */
package com.welrilia.activity.main.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welrilia.activity.main.maker.ImageCache;
import com.welrilia.dal.interfaces.illness.IAbstractMapMarker;
import com.welrilia.dal.interfaces.illness.ISponsoredMarker;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Loading of marker Icons using Picasso
 */
public class SponsoredMarkerIconsLoader extends AsyncTask<Void, Void, Bitmap> implements
        IconLoader {

    private Context context;
    private MarkerIconLoaderDataSource dataSource;
    private IconLoadingListener loadingListener;
    private ISponsoredMarker markerInfo;

    public SponsoredMarkerIconsLoader(Context context, MarkerIconLoaderDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    protected Bitmap doInBackground(Void... args) {
        Bitmap bitmap = null;
        try {
            String path = dataSource.getIconUrl(markerInfo);
            // Check if image already exist in Caching
            bitmap = ImageCache.getInstance().getBitmapFromMemCache(path);
            if (bitmap == null) {     // Not cached yet, so download it
                // Picasso loading bitmap
                bitmap = Picasso.with(context)
                        .load(path)
                        .get();
                // Adding images to caching
                if (bitmap != null) {
                    ImageCache.getInstance()
                            .addBitmapToMemoryCache(path, bitmap);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        // A failed download leaves the bitmap null, and then the listener is never called.
        if (loadingListener != null && bmp != null) {
            loadingListener.loaded(bmp);
        }
    }

    @Override
    public void loadIcon(IAbstractMapMarker abstractMapMarker, IconLoadingListener listener) {
        // Markers that are not ISponsoredMarker throw ClassCastException here.
        markerInfo = (ISponsoredMarker) abstractMapMarker;
        this.loadingListener = listener;
        // An AsyncTask can run only once, so each instance serves a single loadIcon call; a second
        // call throws IllegalStateException.
        execute();
    }

}
