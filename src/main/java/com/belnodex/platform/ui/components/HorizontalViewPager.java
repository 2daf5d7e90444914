/*
 * Plain ViewPager subclass for the sideways section pager; its two constructors cover creation in
 * code and inflation from a layout, and it adds no behaviour of its own.
 */
package com.belnodex.platform.ui.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of sections that page sideways.
 */
public class HorizontalViewPager extends ViewPager {

    public HorizontalViewPager(Context context) {
        super(context);
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
