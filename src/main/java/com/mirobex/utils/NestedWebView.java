package com.mirobex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * WebView with support for nested scrolling.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * Both arrays are reused across events to avoid allocation. Index 1 holds the vertical value.
     */
    private final int[] scrollOffset = new int[2];

    private final int[] scrollConsumed = new int[2];

    private final NestedScrollingChildHelper nestedHelper;

    private int lastY;

    /**
     * This is how far the parent has moved this view during the current gesture. It is reset on
     * ACTION_DOWN.
     */
    private int nestedOffsetY;

    /**
     * Constructs a new instance of <code>NestedWebView</code>.
     *
     * @param context the Android {@link Context} to use to access platform functionality.
     */
    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * Constructs a new instance of <code>NestedWebView</code>.
     *
     * @param context
     *        the Android {@link Context} to use to access platform functionality.
     * @param attrs
     *        a collection of attributes.
     * @param defStyle
     *        a reference to a style resource that supplies default values for the view. Can be 0 to not
     *        look for defaults.
     */
    public NestedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        nestedHelper = new NestedScrollingChildHelper(this);
        // Nested scrolling is on from construction, so a parent can react without extra setup.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offsets are applied to a copy, so the caller's event is left unchanged.
        MotionEvent trackedEvent = MotionEvent.obtain(event);

        final int action = MotionEventCompat.getActionMasked(trackedEvent);

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // y is read before any offset, so lastY tracks the raw touch position.
        int y = (int) trackedEvent.getY();

        // Shifting by the parent's movement makes the WebView see a steady finger position while
        // the view itself moves.
        trackedEvent.offsetLocation(0, nestedOffsetY);

        boolean returnValue;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The value is positive when the finger moves up. With lastY 500 and y 480, deltaY
                // is 20. If the parent consumes 12, 8 remains.
                int deltaY = lastY - y;
                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1]; // dy consumed by parent
                    // Subtracting the parent's movement keeps the next delta relative to where the
                    // view now sits.
                    lastY = y - scrollOffset[1]; // parent moved together
                    trackedEvent.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                returnValue = super.onTouchEvent(trackedEvent);

                // NestedScroll
                if(dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    trackedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                trackedEvent.recycle();
                return returnValue;
            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(trackedEvent);
                lastY = y;
                // start NestedScroll
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                returnValue = super.onTouchEvent(trackedEvent);
                // end NestedScroll
                stopNestedScroll();
                break;
            // Other actions, such as extra pointers, go to the WebView as they are.
            default:
                returnValue = super.onTouchEvent(trackedEvent);
                break;
        }
        trackedEvent.recycle();
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }

}
