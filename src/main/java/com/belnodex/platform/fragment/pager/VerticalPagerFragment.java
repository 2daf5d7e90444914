/*
 * Hosts a vertically swiping pager over one section's pages and keeps navigation history in step
 * with the page shown, the same way the horizontal pager does. newInstance packs the section and
 * processing context into the arguments, and onCreate unpacks them. onCreateView builds the pager
 * and its page-change listener, and onActivityCreated attaches the adapter and selects page 0.
 * onStart and onStop switch the current page fragment on and off.
 */
package com.belnodex.platform.fragment.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnodex.platform.ResourceIds;
import com.belnodex.platform.adapter.SectionPagerAdapter;
import com.belnodex.platform.cor.processing.ProcessingContext;
import com.belnodex.platform.fragment.OnToggleListener;
import com.belnodex.platform.history.HistoryManager;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.ui.components.VerticalViewPager;

public class VerticalPagerFragment extends Fragment implements OnToggleListener {

    public static String TAG = VerticalPagerFragment.class.getName();
    private VerticalViewPager pager;
    private SectionPagerAdapter adapter;
    private final int defaultPage = 0;
    private SectionDto section;
    private ProcessingContext report;
    /**
     * Last page the listener handled; -1 until the first selection, so that selection is compared
     * as a forward move.
     */
    private int currentPage = -1;

    private void updatePageState(boolean aToggle, int aPageId) {

        // A position with no fragment from the adapter is skipped; a returned fragment must
        // implement OnToggleListener or the cast throws.
        Fragment fragment = adapter.getFragment(aPageId);

        if (fragment != null) {

            ((OnToggleListener) fragment).onToggle(aToggle);

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Child fragment manager, because the page fragments live inside this fragment.
        adapter = new SectionPagerAdapter(getChildFragmentManager(), getActivity(), section);

        pager.setAdapter(adapter);

        getActivity().getIntent();

        // The field is left alone, so the listener still sees currentPage as -1 and treats the
        // first selection as forward.
        pager.setCurrentItem(defaultPage);
        super.onActivityCreated(savedInstanceState);

    }




    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Keys must match those written in newInstance; a fragment built without it has no
        // arguments to read.
        section = (SectionDto) getArguments().getSerializable("section");
        report = (ProcessingContext) getArguments().getSerializable("corProcessReport");
        super.onCreate(savedInstanceState);

    }

    public static VerticalPagerFragment newInstance(SectionDto aSelectedSection, ProcessingContext aProcessingContext) {

        Bundle args = new Bundle();
        args.putSerializable("section", aSelectedSection);
        args.putSerializable("corProcessReport", aProcessingContext);
        VerticalPagerFragment fragment = new VerticalPagerFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onStart() {

        // Depends on pager and adapter already set by onCreateView and onActivityCreated.
        onToggle(true);
        super.onStart();

    }

    @Override
    public void onStop() {

        onToggle(false);
        super.onStop();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceIds.LayoutIds.fragment_webcontainer_pager_vertical, null);
        pager = (VerticalViewPager) view.findViewById(ResourceIds.ViewIds.pager);
        // Keeps two pages on each side of the current one alive, so the neighbour being toggled
        // off usually still exists.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int pageNum)
            {

                // Forward moves push history for the page, and backward moves discard the top
                // entry. Reaching page 0 pushes nothing, so history stays balanced.
                if(pageNum > currentPage) {

                    if (pageNum != 0) {

                        // The adapter position indexes the processing context's page list, so that
                        // list must hold at least pageNum + 1 pages.
                        PageDto page = report.getSection().getPages().get(pageNum);

                        HistoryManager.getInstance().pushCopyWithPageId(page.getPageId());

                        // For example, swiping 2→3 toggles page 2 off and page 3 on.
                        updatePageState(false, pageNum - 1);
                        updatePageState(true, pageNum);

                    }

                } else {

                    if (pageNum < currentPage) {

                        // For example, swiping 3→2 pops the entry pushed for page 3, then toggles
                        // page 3 off and page 2 on.
                        HistoryManager.getInstance().discardTop();
                        updatePageState(false, pageNum + 1);
                        updatePageState(true, pageNum);

                    }

                }

                // Updated for every selection, so repeated selections of the same page change
                // nothing.
                currentPage = pageNum;
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        return view;
    }



    @Override
    public void onToggle(boolean aToggle) {

        updatePageState(aToggle, pager.getCurrentItem());

    }
}
