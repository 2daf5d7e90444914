package com.belnodex.platform.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of sections that page up and down: a vertical swipe turns the page, read by the
 * pager as the sideways swipe it handles.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps the vertical movement onto the horizontal axis: an upward swipe becomes a leftward one
     * (next page), a downward swipe a rightward one (previous page).
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Scales by the ratio of the sides, so a full-height swipe spans the full width. On 400 by
        // 800, y 600 becomes x 300. Before layout a zero size keeps the raw value instead of
        // dividing by zero.
        float newX = height > 0 ? (event.getY() / height) * width : event.getY();
        float newY = width > 0 ? (event.getX() / width) * height : event.getX();
        // The event is changed in place, and the same object is returned.
        event.setLocation(newX, newY);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The swapped coordinates are used only for the interception decision.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // gives the event back its own coordinates for the children
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Here the event is left swapped after super handles it, unlike in onInterceptTouchEvent.
        return super.onTouchEvent(swapXY(event));
    }
}
