package com.telvetec.ralbetia.sdk.utility;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * View helpers: colour tinting of bitmaps and drawables, and a repeating shake that draws the
 * eye to a button until it is stopped.
 */
public class ViewUtils {

    private static final long SHAKE_PERIOD_MILLIS = 2000;

    /** The running shake of each view, so it can be stopped or not started twice. */
    private static final Map<View, ObjectAnimator> sShakes = new WeakHashMap<>();

    /**
     * Returns a new bitmap where every opaque pixel takes the colour, keeping its alpha.
     */
    public static Bitmap tint(Context context, Bitmap bitmap, @ColorRes int colorRes) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * The drawable is mutated first, so other users of the same resource keep their colour.
     */
    public static Drawable tint(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }

    /**
     * Shakes the view sideways for the first part of every period, then holds it still, until
     * stopCurrentAnimation. Calling it again on a shaking view does nothing.
     */
    public static void shake(View view) {
        ObjectAnimator running = sShakes.get(view);
        if (running != null && running.isRunning()) {
            return;
        }
        float d = 8 * view.getResources().getDisplayMetrics().density;
        PropertyValuesHolder translation = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.05f, -d),
                Keyframe.ofFloat(.10f, d),
                Keyframe.ofFloat(.15f, -d),
                Keyframe.ofFloat(.20f, d),
                Keyframe.ofFloat(.25f, -d / 2),
                Keyframe.ofFloat(.30f, d / 2),
                Keyframe.ofFloat(.35f, 0f),
                Keyframe.ofFloat(1f, 0f));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, translation);
        animator.setDuration(SHAKE_PERIOD_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        sShakes.put(view, animator);
        animator.start();
    }

    public static void stopCurrentAnimation(View view) {
        ObjectAnimator animator = sShakes.remove(view);
        if (animator != null) {
            animator.cancel();
        }
        view.clearAnimation();
        view.setTranslationX(0f);
    }
}
