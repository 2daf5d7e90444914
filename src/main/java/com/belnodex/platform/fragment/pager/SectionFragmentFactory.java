/*
 * Builds the pager fragment for a section and its processing context, vertical or horizontal by
 * the given orientation, with horizontal as the fallback.
 */
package com.belnodex.platform.fragment.pager;

import android.support.v4.app.Fragment;

import com.belnodex.platform.cor.processing.ProcessingContext;
import com.belnodex.platform.model.dto.structure.section.SectionDto;

public class SectionFragmentFactory {

    public static String TAG = SectionFragmentFactory.class.getName();
    public enum Orientation { Vertical, Horizontal }

    public static Fragment newInstance(SectionDto aSelectedSection, ProcessingContext aProcessingContext, Orientation aOrientation) {

        Fragment fragment;

        switch (aOrientation) {
            case Vertical:
                fragment = VerticalPagerFragment.newInstance(aSelectedSection, aProcessingContext);
                break;
            case Horizontal:
                fragment = HorizontalPagerFragment.newInstance(aSelectedSection, aProcessingContext);
                // Only the horizontal pager is retained across activity recreation, so it keeps
                // its fields and adapter instead of being rebuilt.
                fragment.setRetainInstance(true);
                break;
            default:
                // Reached only by an orientation value not listed above; a null orientation throws
                // before the switch runs.
                fragment = HorizontalPagerFragment.newInstance(aSelectedSection, aProcessingContext);
                break;

        }

        return fragment;

    }

}
