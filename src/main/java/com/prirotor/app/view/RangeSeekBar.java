package com.prirotor.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The fan-speed bar of the device screen: a track with five stops (0, 25, 50, 75 and 100) and a
 * thumb that snaps to the nearest stop. The value runs from 0 to 100; the right end stays at 100.
 * Touches may come from the bar itself, where the thumb follows the finger, or be forwarded from
 * the speed button (setRotButtom), where the thumb moves by the finger's sideways travel.
 */
public class RangeSeekBar extends View {

    private static final float MIN_VALUE = 0f;
    private static final float MAX_VALUE = 100f;
    private static final int STEPS = 4;
    private static final float STEP_VALUE = (MAX_VALUE - MIN_VALUE) / STEPS;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float mDensity;
    private float mLeftValue = MIN_VALUE;
    private float mRightValue = MAX_VALUE;
    private int mColorContent = Color.parseColor("#1E88E5");
    private boolean mSleepMode;
    private boolean mRotButtom;

    private float mDownX;
    private float mDownValue;
    private boolean mTracking;

    private OnRangeChangedListener mOnRangeChangedListener;

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar bar, float leftValue, float rightValue, boolean isFromUser);

        // isTakeOut is false when a touch starts and true when the finger is lifted
        void onTakeOutChanged(RangeSeekBar bar, float leftValue, float rightValue, boolean isFromUser, boolean isTakeOut);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setStrokeWidth(6 * mDensity);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(6 * mDensity);
        mThumbRingPaint.setStyle(Paint.Style.STROKE);
        mThumbRingPaint.setStrokeWidth(3 * mDensity);
        applyColors();
    }

    /**
     * The colour of the filled part and the thumb's ring, as a resolved ARGB colour.
     */
    public void setColorContent(int color) {
        mColorContent = color;
        applyColors();
        invalidate();
    }

    /**
     * In sleep mode the track is drawn dark, so the bar reads as the dimmed sleep look.
     */
    public void setSleepMode(boolean sleepMode) {
        mSleepMode = sleepMode;
        applyColors();
        invalidate();
    }

    /**
     * True when the touches that follow come from the speed button rather than from the bar.
     */
    public void setRotButtom(boolean rotButtom) {
        mRotButtom = rotButtom;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mOnRangeChangedListener = listener;
    }

    /**
     * Moves the thumb to the stop nearest to left; right is kept as the bar's upper end.
     */
    public void setValue(float left, float right) {
        mRightValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, right));
        changeValue(left, false);
    }

    private void applyColors() {
        mTrackPaint.setColor(mSleepMode ? Color.parseColor("#8A000000") : Color.parseColor("#E0E0E0"));
        mProgressPaint.setColor(mColorContent);
        mStopPaint.setColor(mSleepMode ? Color.parseColor("#BDBDBD") : Color.WHITE);
        mThumbPaint.setColor(Color.WHITE);
        mThumbRingPaint.setColor(mColorContent);
    }

    private float snap(float value) {
        float clamped = Math.max(MIN_VALUE, Math.min(mRightValue, value));
        return MIN_VALUE + Math.round((clamped - MIN_VALUE) / STEP_VALUE) * STEP_VALUE;
    }

    private void changeValue(float value, boolean isFromUser) {
        float snapped = snap(value);
        if (snapped == mLeftValue) {
            return;
        }
        mLeftValue = snapped;
        invalidate();
        if (mOnRangeChangedListener != null) {
            mOnRangeChangedListener.onRangeChanged(this, mLeftValue, mRightValue, isFromUser);
        }
    }

    private float getThumbRadius() {
        return 10 * mDensity;
    }

    private float getTrackStart() {
        return getPaddingLeft() + getThumbRadius();
    }

    private float getTrackLength() {
        float length = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * getThumbRadius();
        // Not laid out yet (the speed panel is shown by the same touch): use the screen width
        return length > 0 ? length : getResources().getDisplayMetrics().widthPixels;
    }

    private float valueToX(float value) {
        return getTrackStart() + (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE) * getTrackLength();
    }

    private float xToValue(float x) {
        return MIN_VALUE + (x - getTrackStart()) / getTrackLength() * (MAX_VALUE - MIN_VALUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * getThumbRadius() + 4 * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = valueToX(MIN_VALUE);
        float end = valueToX(mRightValue);
        float thumbX = valueToX(mLeftValue);
        canvas.drawLine(start, cy, end, cy, mTrackPaint);
        canvas.drawLine(start, cy, thumbX, cy, mProgressPaint);
        for (int i = 0; i <= STEPS; i++) {
            canvas.drawCircle(valueToX(MIN_VALUE + i * STEP_VALUE), cy, 2 * mDensity, mStopPaint);
        }
        float radius = getThumbRadius() - mThumbRingPaint.getStrokeWidth() / 2;
        canvas.drawCircle(thumbX, cy, radius, mThumbPaint);
        canvas.drawCircle(thumbX, cy, radius, mThumbRingPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = true;
                mDownX = event.getX();
                mDownValue = mLeftValue;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!mRotButtom) {
                    changeValue(xToValue(event.getX()), true);
                }
                if (mOnRangeChangedListener != null) {
                    mOnRangeChangedListener.onTakeOutChanged(this, mLeftValue, mRightValue, true, false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                if (mRotButtom) {
                    changeValue(mDownValue + (event.getX() - mDownX) / getTrackLength() * (MAX_VALUE - MIN_VALUE), true);
                } else {
                    changeValue(xToValue(event.getX()), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mTracking) {
                    return false;
                }
                mTracking = false;
                // The next touch comes from the bar unless the speed button says otherwise again
                mRotButtom = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Only a lift takes the picked level out; a cancelled gesture picks nothing
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnRangeChangedListener != null) {
                    mOnRangeChangedListener.onTakeOutChanged(this, mLeftValue, mRightValue, true, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
