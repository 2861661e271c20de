/*
 * Text view whose every constructor sets the font-awesome typeface, loaded through the shared
 * CustomFonts instance from assets/fonts/fontawesome-webfont.ttf, so characters in its text draw
 * with that font's glyphs.
 */
package com.welrilia.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {

    public IconTextView(Context context) {
        super(context);

        setTypeface(CustomFonts.getTypeface(getContext(), "fontawesome-webfont"));
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(CustomFonts.getTypeface(getContext(), "fontawesome-webfont"));
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypeface(CustomFonts.getTypeface(getContext(), "fontawesome-webfont"));
    }
}
