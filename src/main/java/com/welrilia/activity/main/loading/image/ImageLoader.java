package com.welrilia.activity.main.loading.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welrilia.activity.main.maker.ImageCache;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URI;

/**
 * One-shot task: create a new instance for each loadImage call, since an AsyncTask executes only
 * once.
 */
public class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
	
	private Context context;
	private ImageLoadingListener loadingListener;
	private String url;
	
	public ImageLoader(Context context) {
		this.context = context;
	}
	
	@Override
    protected Bitmap doInBackground(Void... params) {
	    Bitmap bitmap = null;
	    try {
	        // Check if image already exist in Caching
            bitmap = ImageCache.getInstance().getBitmapFromMemCache(url);
            // The URL is the cache key, so equal URLs share one cached bitmap.
            if (bitmap == null) { // Not cached yet, so download it
                // Picasso loading bitmap
                bitmap = Picasso.with(context).load(url).get();
                // Adding images to caching
                if (bitmap != null) {
                    ImageCache.getInstance().addBitmapToMemoryCache(url, bitmap);
                }
            }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
        return bitmap;
    }
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// Unlike the marker loader, the listener also receives null results, paired with the
		// requested URL.
		if (loadingListener != null) {
            loadingListener.loaded(result, url);
		}
	}

	public void loadImage(String url, ImageLoadingListener loadingListener) {
		this.url = withApiUrl(url);
		this.loadingListener = loadingListener;
		execute();
	}

	/**
	 * When the system property welrilia.api.url is set, its scheme, host and port replace the
	 * url's, as for the web service.
	 */
	private static String withApiUrl(String url) {
		String apiUrl = System.getProperty("welrilia.api.url");
		if (apiUrl == null || apiUrl.length() == 0) {
			return url;
		}
		URI api = URI.create(apiUrl);
		URI uri = URI.create(url);
		return api.getScheme() + "://" + api.getRawAuthority() + uri.getRawPath();
	}

}
