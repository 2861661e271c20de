/*
 * Button that applies a custom font from assets: the typeface attribute of the StylizedText
 * styleable names the font file, and raleway_semibold is used when none is given.
 */
package com.welrilia.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.welrilia.welrilia.R;

public class StylizedButton extends Button {

    public StylizedButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Passes null, so no attributes from the XML element are read here.
        initialize(null);
    }

    public StylizedButton(final Context context) {
        super(context);

        initialize(null);
    }

    public StylizedButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        // Skipped in the layout editor, where the view renders with the platform font.
        if (!isInEditMode()) {
            final TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.StylizedText);

            String name = types.getString(R.styleable.StylizedText_typeface); // Try to get string specifying typeface from XML
            if (TextUtils.isEmpty(name)) {
                name = "raleway_semibold";
            }

            setTypeface(CustomFonts.getTypeface(getContext(), name));

            types.recycle();
        }
    }
}
