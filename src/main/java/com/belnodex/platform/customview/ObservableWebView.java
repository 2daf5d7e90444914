/*
 * Reports each scroll change of this WebView to the callback set through setScrollCallback, first
 * as a position report, then as a direction; with no callback set, nothing is reported.
 */
package com.belnodex.platform.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its vertical scrolling to a ScrollCallback.
 */
public class ObservableWebView extends WebView {

    private ScrollCallback scrollCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollCallback != null) {
            // A change with equal tops, such as a horizontal-only scroll, reports STOP.
            ScrollDirection direction = top > oldTop ? ScrollDirection.DOWN
                    : (top < oldTop ? ScrollDirection.UP : ScrollDirection.STOP);
            // Range 3000 and height 1200 give 1800; content shorter than the view gives 0 rather
            // than a negative offset.
            int maxScrollY = Math.max(0, computeVerticalScrollRange() - getHeight());
            scrollCallback.scrollTo(top, maxScrollY, canScrollVertically(1), canScrollVertically(-1), direction);
            scrollCallback.scroll(direction);
        }
    }
}
