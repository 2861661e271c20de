package com.welrilia.font;

import android.content.Context;
import android.graphics.Typeface;

import com.welrilia.WelriliaApp;
import com.welrilia.utils.SoftReferenceStorage;

/**
 * Soft reference storage of custom Typefaces
 */
public class CustomFonts extends SoftReferenceStorage<String, Typeface> {

    private Context context;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CustomFonts instance = null;

    public CustomFonts(Context context) {
        this.context = context;
    }

    /**
     * Get loaded Typeface for a specified path pattern
     *
     * @param name The font's file name
     * @return  Loaded Typeface object
     */
    public static Typeface getTypeface(Context context, String name) {
        // Builds the asset path from the name, e.g. "raleway_regular" becomes
        // "fonts/raleway_regular.ttf".
        String path = "fonts/" + name + ".ttf";
        // The path is also the cache key, so a font file is loaded once while its entry stays
        // cached.
        return CustomFonts.getInstance().get(path);
    }

    /**
     * Get reference to singleton class
     *
     * @return CustomFonts instance using the Application's context object
     */
    public static CustomFonts getInstance() {
        if (instance == null) {
            instance = new CustomFonts(WelriliaApp.getContext());
        }
        return instance;
    }

    @Override
    protected Typeface createValueForKey(String key) {
        // Key is the asset path built in getTypeface; a missing font file makes createFromAsset
        // fail.
        return Typeface.createFromAsset(context.getAssets(), key);
    }
}
