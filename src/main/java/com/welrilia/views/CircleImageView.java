/*
 * Clips the inherited drawing to the largest circle centred in the view, then draws a white ring
 * over its edge. The ring width defaults to 2 dp, converted to pixels in init. setBorderWidth
 * replaces it with a width in raw pixels and redraws.
 */
package com.welrilia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * DisplayImageView that shows its drawable, whatever its kind, cut to a circle with a ring around it.
 */
public class CircleImageView extends DisplayImageView {
    private static final int DEFAULT_BORDER_WIDTH_DP = 2;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private int borderWidth;

    public CircleImageView(Context context) {
        super(context);
        init(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        borderWidth = Math.round(DEFAULT_BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side: a 100×60 view gives centre (50, 30) and radius 30.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        // A width of 0 or less draws no ring.
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // Half the stroke is taken off the radius so the whole ring lies inside the circle:
            // width 4 on radius 30 draws at 28, covering 26 to 30.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
