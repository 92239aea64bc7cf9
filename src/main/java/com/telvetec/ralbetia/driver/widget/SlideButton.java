/*
 * Turns a seek bar into a slide-to-confirm control. Progress runs from 0 to 100, and a drag only
 * starts when the finger lands on the thumb. Reaching 100 calls the listener once and ignores
 * touches until the state is cleared. When the finger lifts, progress animates back to 0 over a
 * time proportional to how far it got. An optional label is drawn centred over the track by
 * wrapping the progress drawable in TextOverlayDrawable once the view has a size.
 */
package com.telvetec.ralbetia.driver.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.utility.DLog;

public class SlideButton extends AppCompatSeekBar {

    private static final String TAG = "SlideButton";
    /**
     * Return time in ms from full progress; shorter slides are scaled down by the progress ratio.
     */
    private static long MAX_TIME_TO_COME_BACK = 400;
    private Drawable mThumb;
    private SlideButtonCallback mListener;
    /**
     * Set when progress reaches the max. It blocks touches and repeat callbacks until reset() or
     * the end of the return animation clears it.
     */
    private boolean mEndReached;
    /**
     * Comes from the styleable text attribute or from setText; when null or empty, no overlay is
     * created.
     */
    private String mText;

    public SlideButton(Context context) {
        super(context);
        init(context, null);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SlideButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private TextOverlayDrawable mTextOverlayDrawable;

    private void init(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in finally, so it is released even if reading throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SlideButton,
                0, 0);
        try {
            mText = a.getString(R.styleable.SlideButton_text);
        } finally {
            a.recycle();
        }

        // Zero padding lets the track fill the view and keeps the thumb bounds in the same
        // coordinates as touch events.
        setPadding(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Stops the track from being cut around the thumb; the split-track option exists only
            // from Lollipop.
            setSplitTrack(false);
        }
        // A max of 100 makes progress a percentage, which getRatio and the end check rely on.
        setMax(100);
        setOnSeekBarChangeListener(new SlideButtonChangeListener());
    }

    public void reset() {
        // Clears the lock and jumps straight to 0 with no animation.
        mEndReached = false;
        setProgress(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // init the overlay drawable
        if (w != 0 && h != 0 && mTextOverlayDrawable == null && !TextUtils.isEmpty(mText)) {
            Rect bounds = new Rect(0, 0, w, h);
            mTextOverlayDrawable = new TextOverlayDrawable(getProgressDrawable(), bounds);
            setProgressDrawable(mTextOverlayDrawable);
        }
    }

    public void setSlideListener(SlideButtonCallback listener) {
        mListener = listener;
    }

    @Override
    public void setThumbOffset(int thumbOffset) {
        super.setThumbOffset(thumbOffset);
    }

    @Override
    public void setThumb(Drawable thumb) {
        // The base constructor also routes an XML thumb through here, so mThumb is ready for the
        // touch hit test.
        super.setThumb(thumb);
        mThumb = thumb;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEndReached) {
            // Once the end is reached, every touch is refused until the flag is cleared.
            return false;
        }
        final int action = event.getAction();
        // user touched outside the thumb, don't allow him to slide
        if (action == MotionEvent.ACTION_DOWN && mThumb != null && !mThumb.getBounds().contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private float getRatio() {
        // For example, progress 75 of 100 gives 0.75.
        return (float) getProgress() / (float) getMax();
    }

    private class DismissAnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    public void animate(int from, int to) {
        // The duration is 400 times the ratio at call time; releasing at 75 gives 300 ms, and at
        // 100 gives 400 ms. The "progress" property is animated through setProgress.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "progress", from, to)
                .setDuration((long) (SlideButton.MAX_TIME_TO_COME_BACK * getRatio()));
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag here re-enables the control after a completed slide has
                // animated back to 0.
                if (mEndReached) {
                    mEndReached = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    public void setText(int resId) {
        mText = getContext().getString(resId);
        // The overlay reads mText on each draw, so invalidating it is enough to show the new text.
        // Without one yet, it is made now at the current size (or at the first layout, if none).
        if (mTextOverlayDrawable != null) {
            mTextOverlayDrawable.invalidateSelf();
        } else {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
    }

    public interface SlideButtonCallback {
        void onSlideButtonEndReached(SlideButton thumb);
    }

    private class SlideButtonChangeListener implements OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The flag makes this fire once per completion. A listener must have been set through
            // setSlideListener, or this call throws.
            if (progress >= getMax() && !mEndReached) {
                DLog.v(TAG, "onProgressChanged end reached");
                mEndReached = true;
                mListener.onSlideButtonEndReached(SlideButton.this);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Every release animates back to 0, including after the end was reached; that
            // animation ends by clearing mEndReached.
            animate(getProgress(), 0);
        }
    }

    /**
     * Draws the original progress drawable and then the label, so the text stays above the filled
     * track.
     */
    public class TextOverlayDrawable extends Drawable {

        private final Paint paint;
        private final Rect mBounds;
        public final Drawable mOrigin;

        public TextOverlayDrawable(Drawable d, Rect bounds) {
            mOrigin = d;
            mBounds = bounds;
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            int sizeInDp = 14;
            // Converts 14 dp to pixels for the current density; at density 2.0 this is 28 px.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, getResources().getDisplayMetrics()));
        }

        @Override
        public void draw(Canvas canvas) {
            // Uses the bounds captured at creation rather than this drawable's own bounds.
            mOrigin.setBounds(mBounds.left, mBounds.top, mBounds.right, mBounds.bottom);
            mOrigin.draw(canvas);
            int x = canvas.getWidth() / 2;
            // Since ascent is negative, this centres the text vertically. For example, with height
            // 100, ascent -20 and descent 5, y = 50 + 7.5, which truncates to 57.
            int y = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
            canvas.drawText(mText, x, y, paint);
        }

        @Override
        protected boolean onLevelChange(int level) {
            // The progress bar sets its level here; the wrapped drawable draws the progress.
            return mOrigin.setLevel(level);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter affect only the text paint, not the wrapped drawable.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
