/*
 * Callback contract through which a scrollable view reports position, reset and scroll direction.
 */
package com.belnodex.platform.customview;

public interface ScrollCallback {
    public void scrollTo(int scrollY, int maxScrollY, boolean canScrollDown,
            boolean canScrollUp, ScrollDirection direction);

    public void reset();

    public void scroll(ScrollDirection dirOfScroll);
}
