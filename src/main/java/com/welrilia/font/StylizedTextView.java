/*
 * Text view that picks a custom font when inflated from XML: an explicit typeface attribute wins,
 * otherwise android:textStyle chooses raleway_semibold for bold and raleway_regular for anything
 * else.
 */
package com.welrilia.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welrilia.welrilia.R;

public class StylizedTextView extends TextView {

    /**
     * These match the android:textStyle flag values for normal and bold.
     */
    public static final int NORMAL = 0;
    public static final int BOLD = 1;

    /**
     * Created from code, so no font is applied and the platform default stays.
     */
    public StylizedTextView(final Context context) {
        super(context);
    }

    public StylizedTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initialize(attrs);
    }

    public StylizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        // Skipped in the layout editor, leaving the platform font there.
        if (!isInEditMode()) {
            final TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.StylizedText);

            String name = types.getString(R.styleable.StylizedText_typeface); // Try to get string specifying typeface from XML
            if (!TextUtils.isEmpty(name)) {
                setTypeface(CustomFonts.getTypeface(getContext(), name));
            } else { // if no typeface specified, try assigning according to style
                // Reads only the raw attribute written on the element, not one set through a
                // style; bold|italic is 3 and so falls to the regular font.
                final int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", NORMAL);
                switch (textStyle) {
                    case BOLD:
                        setTypeface(CustomFonts.getTypeface(getContext(), "raleway_semibold"));
                        break;
                    case NORMAL:
                    default:
                        setTypeface(CustomFonts.getTypeface(getContext(), "raleway_regular"));
                        break;
                }
            }

            types.recycle();
        }
    }
}
