package com.welrilia.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * StylizedButton framed by a border in its text colour, so it stays outlined whatever background
 * colour it is given.
 */
public class BorderedButton extends StylizedButton {
    private static final int BORDER_WIDTH_DP = 1;

    private final Paint borderPaint = new Paint();

    public BorderedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        borderPaint.setColor(getCurrentTextColor());
        float inset = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
    }
}
