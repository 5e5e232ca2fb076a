/*
 * Tells a listener when the user starts and stops a pull-to-refresh drag, on top of
 * SwipeRefreshLayout's own gesture handling. onInterceptTouchEvent fires start or stop whenever
 * the parent's intercept result changes. Once the drag is intercepted, the rest of the gesture
 * arrives in onTouchEvent, which ends the drag on up or cancel.
 */
package com.branerix.android.commonui.core.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CUICustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private SwipingToRefreshListener mSwipingToRefreshListener;
    /**
     * Last intercept result seen, so callbacks fire only when it changes, not on every event.
     */
    private boolean mDragging;

    public interface SwipingToRefreshListener {
        void onUserSwipingToRefreshStarted();

        void onUserSwipingToRefreshStopped();
    }

    public CUICustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CUICustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean value = super.onInterceptTouchEvent(event);

        // Example: results false, true, true give one started call and no repeats.
        if (value != mDragging) {
            mDragging = value;

            if (mSwipingToRefreshListener != null) {
                if (mDragging) {
                    mSwipingToRefreshListener.onUserSwipingToRefreshStarted();
                } else {
                    mSwipingToRefreshListener.onUserSwipingToRefreshStopped();
                }
            }
        }

        return value;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragging) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Cleared here so a later false intercept result does not report a second stop.
                mDragging = false;
                if (mSwipingToRefreshListener != null) {
                    mSwipingToRefreshListener.onUserSwipingToRefreshStopped();
                }
            }
        }

        // The parent still handles every event so the refresh gesture itself completes.
        return super.onTouchEvent(ev);
    }

    /**
     * Passing null removes the listener, and callbacks are then skipped.
     */
    public void setSwipingToRefreshListener(SwipingToRefreshListener listener) {
        mSwipingToRefreshListener = listener;
    }

}
