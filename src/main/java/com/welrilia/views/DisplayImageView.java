/*
 * An ImageView that loads remote images into itself through an ImageLoader bound to this view,
 * made in each constructor. All four displayImage overloads forward unchanged, so the loader's
 * rules apply: a repeat of the last uri is skipped, and an empty uri shows the error drawable or
 * clears the image.
 */
package com.welrilia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DisplayImageView extends ImageView implements ImageLoaderView {
    /**
     * One loader per view, so its remembered uri tracks what this view last asked for.
     */
    private ImageLoader imageLoader;

    public DisplayImageView(Context context) {
        super(context);
        imageLoader = new ImageLoader(context, this);
    }

    public DisplayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = new ImageLoader(context, this);
    }

    public DisplayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageLoader = new ImageLoader(context, this);
    }

    @Override
    public void displayImage(String url) {
        imageLoader.displayImage(url);
    }

    @Override
    public void displayImage(String url, ImageLoader.SimpleCallBack callback) {
        imageLoader.displayImage(url, callback);
    }

    @Override
    public void displayImage(String url, Integer errorRes) {
        imageLoader.displayImage(url, errorRes);
    }

    @Override
    public void displayImage(String url, Integer errorRes, ImageLoader.SimpleCallBack callback) {
        imageLoader.displayImage(url, errorRes, callback);
    }
}
