/*
 * Loads an image by uri into one ImageView with Picasso and remembers the last uri it started, so
 * asking again for the same uri does nothing. The three shorter displayImage overloads fill in a
 * null error resource or a no-op SimpleCallBack and end in the four-argument one, which does all
 * the work.
 */
package com.welrilia.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.welrilia.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageLoader implements ImageLoaderView {
    private Context context;
    private ImageView imageView;
    /**
     * Last uri handed to Picasso, or "" after an empty request; it starts null, so the first
     * non-empty request always loads.
     */
    private String uri;

    public ImageLoader(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    public void displayImage(String uri) {
        displayImage(uri, null, new SimpleCallBack());
    }

    @Override
    public void displayImage(String uri, ImageLoader.SimpleCallBack callback) {
        displayImage(uri, null, callback);
    }

    @Override
    public void displayImage(String uri, Integer errorRes) {
        displayImage(uri, errorRes, new SimpleCallBack());
    }

    /**
     * For an empty uri the error resource is shown, or the image is cleared
     * when no error resource is given.
     */
    @Override
    public void displayImage(String uri, Integer errorRes, ImageLoader.SimpleCallBack callback) {
        if (Utils.isEmpty(uri)) {
            imageView.setImageDrawable(errorRes == null ? null : ContextCompat.getDrawable(context, errorRes));
            // Resetting to "" makes the next non-empty uri load even if it matches the one shown
            // before the image was cleared.
            this.uri = "";
        } else if (!uri.equals(this.uri)) {
            if (errorRes == null) {
                Picasso.with(context).load(uri).into(imageView, callback);
            } else {
                // The same resource serves as placeholder while loading and as the image left in
                // place if loading fails.
                Picasso.with(context).load(uri).placeholder(errorRes).error(errorRes).into(imageView, callback);
            }
            this.uri = uri;
        }
    }

    public String getUri() {
        return uri;
    }

    /**
     * Lets callers move the cache, e.g. setUri(null) makes the next displayImage of the current
     * uri load again, because uri.equals(null) is false.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * An inner, not static, class, so code outside needs an instance such as loader.new
     * SimpleCallBack(); both methods do nothing.
     */
    public class SimpleCallBack implements Callback {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }
    }
}
