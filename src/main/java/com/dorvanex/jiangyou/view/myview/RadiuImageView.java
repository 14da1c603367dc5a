/*
 * Clips every draw to a rounded rectangle the size of the view, with an 8dp corner radius, and
 * then lets ImageView draw the image inside that clip.
 */
package com.dorvanex.jiangyou.view.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners.
 */
public class RadiuImageView extends ImageView {
    private final Path path = new Path();
    private final float radius;

    public RadiuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted from dp to pixels once. At density 2 the radius is 16px.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset on each draw so the clip follows the view's current size.
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
