/*
 * The displayImage overloads shared by the loader and the view: uri, optional error drawable,
 * optional Picasso callback.
 */
package com.welrilia.views;

public interface ImageLoaderView {
    void displayImage(String url);
    void displayImage(String url, ImageLoader.SimpleCallBack callback);
    void displayImage(String url, Integer errorRes);
    void displayImage(String url, Integer errorRes, ImageLoader.SimpleCallBack callback);
}
