/*
 * Draws one string, meant as an icon font glyph, as text scaled to the drawable's bounds. sizeDp
 * gives it a square intrinsic size in pixels. color, setAlpha and setColorFilter change the shared
 * Paint and redraw.
 */
package net.lorronix.android.irplus.userinterface.icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Drawable showing an icon font character centred in its bounds.
 */
public class IconDrawable extends Drawable {

    private final Context context;
    private final String icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 until sizeDp runs, which the Drawable contract reads as no intrinsic size.
     */
    private int size = -1;

    public IconDrawable(Context context, String icon, Typeface typeface) {
        this.context = context;
        this.icon = icon;
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the icon size in dp.
     */
    public IconDrawable sizeDp(int dp) {
        // Converts dp to pixels by display density: 24 dp at density 2.0 gives 48 px, and the cast
        // drops any fraction.
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        setBounds(0, 0, size, size);
        invalidateSelf();
        return this;
    }

    public IconDrawable color(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The text size follows the current bounds height, so a view that resizes the drawable
        // also rescales the glyph.
        paint.setTextSize(b.height());
        // Ascent is negative, so this puts the glyph's vertical centre on the bounds' centre.
        float y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2;
        // With an ascent of -40 and a descent of 10, the baseline sits 15 px below the centre.
        canvas.drawText(icon, b.exactCenterX(), y, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT, because only the glyph's pixels are painted and not the whole bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
