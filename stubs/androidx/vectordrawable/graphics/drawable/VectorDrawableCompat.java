// Stand-in for androidx.vectordrawable.graphics.drawable.VectorDrawableCompat (AndroidX VectorDrawable), over the framework's drawable.
package androidx.vectordrawable.graphics.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the drawable resource that Resources.getDrawable loads (a framework VectorDrawable for a
 * &lt;vector&gt; file); size, bounds, alpha, tint and colour filter go to it.
 */
public class VectorDrawableCompat extends Drawable implements Drawable.Callback {
    private final Drawable mDelegate;

    private VectorDrawableCompat(Drawable delegate) {
        mDelegate = delegate;
        mDelegate.setCallback(this);
    }

    /**
     * The drawable resId, loaded with theme (may be null); null when the resources give none.
     * A missing resource throws Resources.NotFoundException.
     */
    public static VectorDrawableCompat create(Resources res, int resId, Resources.Theme theme) {
        Drawable drawable = res.getDrawable(resId, theme);
        return drawable == null ? null : new VectorDrawableCompat(drawable.mutate());
    }

    @Override
    public void draw(Canvas canvas) {
        mDelegate.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDelegate.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mDelegate.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDelegate.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mDelegate.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return mDelegate.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDelegate.setColorFilter(colorFilter);
    }

    @Override
    public ColorFilter getColorFilter() {
        return mDelegate.getColorFilter();
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mDelegate.setTintList(tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mDelegate.setTintMode(tintMode);
    }

    @Override
    public boolean isStateful() {
        return mDelegate.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return mDelegate.setState(state);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getOpacity() {
        return mDelegate.getOpacity();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
