/*
 * Stand-in for the swipe-row library's SwipeLayout (small working replacement): a FrameLayout whose
 * drag child follows a horizontal drag (a vertical one for the Top and Bottom edges), revealing the
 * children beneath it. Released past half of the open distance it slides open, else it slides back
 * closed, and it reports each step to its SwipeListeners. A tap that is not a drag still reaches
 * the children's own click listeners.
 */
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    private static final int SETTLE_DURATION = 200;

    public enum DragEdge {
        Left,
        Top,
        Right,
        Bottom
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final int mTouchSlop;

    private DragEdge mDragEdge;
    private View mDragView;

    private boolean mIsDragging = false;
    private boolean mIsOpen = false;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mSettleAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Makes the given child the one that moves. Left and Right drag it sideways, Top and Bottom
     * up and down.
     */
    public void addDrag(DragEdge dragEdge, View child) {
        // Unlike the library, where addDrag registers the child that is revealed at that edge and
        // the top child is the surface that moves, here the given child is itself dragged, and
        // each call replaces the one before, so only one edge works at a time.
        mDragEdge = dragEdge;
        mDragView = child;
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    private boolean isHorizontal() {
        return mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Right;
    }

    private float getOffset() {
        return isHorizontal() ? mDragView.getTranslationX() : mDragView.getTranslationY();
    }

    // The drag child opens by half its own size, so the content beneath that half shows.
    private float getOpenDistance() {
        return (isHorizontal() ? mDragView.getWidth() : mDragView.getHeight()) / 2f;
    }

    private void setOffset(float offset) {
        // The child opens by half its own size and can move either way along the axis, up to that
        // distance. The library's surface instead slides only away from its edge, by the full size
        // of the revealed view.
        float limit = getOpenDistance();
        offset = Math.max(-limit, Math.min(limit, offset));
        if (isHorizontal()) {
            mDragView.setTranslationX(offset);
        } else {
            mDragView.setTranslationY(offset);
        }
        int left = mDragView.getLeft() + Math.round(mDragView.getTranslationX());
        int top = mDragView.getTop() + Math.round(mDragView.getTranslationY());
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            listener.onUpdate(this, left, top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mDragView == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                return mIsDragging || checkDragStart(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                return false;
            default:
                return mIsDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragView == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch; keep it so a drag can follow.
                startTracking(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                if (!mIsDragging) {
                    checkDragStart(event);
                }
                if (mIsDragging) {
                    float delta = isHorizontal() ? event.getX() - mDownX : event.getY() - mDownY;
                    setOffset(mStartOffset + delta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackVelocity(event);
                if (mIsDragging) {
                    release();
                }
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void startTracking(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        mIsDragging = false;
        recycleVelocityTracker();
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
    }

    private void trackVelocity(MotionEvent event) {
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // A move along the drag axis past the touch slop starts a drag; anything else stays a tap.
    private boolean checkDragStart(MotionEvent event) {
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        float along = isHorizontal() ? dx : dy;
        float across = isHorizontal() ? dy : dx;
        if (Math.abs(along) <= mTouchSlop || Math.abs(along) <= Math.abs(across)) {
            return false;
        }
        mIsDragging = true;
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
        }
        // Measure the drag from here, so the view does not jump by the slop.
        mDownX = event.getX();
        mDownY = event.getY();
        mStartOffset = getOffset();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            if (mIsOpen) {
                listener.onStartClose(this);
            } else {
                listener.onStartOpen(this);
            }
        }
        return true;
    }

    private void release() {
        mIsDragging = false;
        float xvel = 0;
        float yvel = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            xvel = mVelocityTracker.getXVelocity();
            yvel = mVelocityTracker.getYVelocity();
        }
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            listener.onHandRelease(this, xvel, yvel);
        }
        float offset = getOffset();
        float openDistance = getOpenDistance();
        // Only the distance decides the outcome: past half the open distance the row opens,
        // otherwise it closes. The release velocity goes to the listeners but is not used here,
        // whereas the library also takes a fast fling into account.
        if (Math.abs(offset) > openDistance / 2) {
            settle(Math.signum(offset) * openDistance, true);
        } else {
            settle(0, false);
        }
    }

    private void settle(float target, final boolean open) {
        mSettleAnimator = ValueAnimator.ofFloat(getOffset(), target);
        mSettleAnimator.setDuration(SETTLE_DURATION);
        mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mSettleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                mIsOpen = open;
                for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
                    if (open) {
                        listener.onOpen(SwipeLayout.this);
                    } else {
                        listener.onClose(SwipeLayout.this);
                    }
                }
            }
        });
        mSettleAnimator.start();
    }
}
