/*
 * Hosts a horizontally swiping pager over one section's pages and keeps the navigation history in
 * step with the page shown. newInstance packs the section and processing context into the
 * arguments, and onCreate unpacks them. onCreateView builds the pager and its page-change
 * listener, and onActivityCreated attaches the adapter and selects page 0. Page fragments are
 * switched on and off through OnToggleListener on each page change and in onStart and onStop.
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
import com.belnodex.platform.ui.components.HorizontalViewPager;

public class HorizontalPagerFragment extends Fragment implements OnToggleListener {

    public static String TAG = HorizontalPagerFragment.class.getName();
    private HorizontalViewPager pager;
    private SectionPagerAdapter adapter;
    /**
     * Last page the listener handled; -1 before any selection, so the first selection counts as
     * forward.
     */
    private int currentPage = -1;
    private final int defaultPage = 0;
    private SectionDto section;
    private ProcessingContext report;

    private void updatePageState(boolean aToggle, int aPageId) {

        // Only positions for which the adapter returns a fragment are toggled; a returned fragment
        // must implement OnToggleListener or the cast throws.
        Fragment fragment = adapter.getFragment(aPageId);

        if (fragment != null) {

            ((OnToggleListener) fragment).onToggle(aToggle);

        }

    }

    /** Called when the fragment is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Arguments exist only when the fragment was built through newInstance, and these keys
        // must match the ones written there.
        section = (SectionDto) getArguments().getSerializable("section");
        report = (ProcessingContext) getArguments().getSerializable("corProcessReport");
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStop() {

        onToggle(false);
        super.onStop();

    }

    @Override
    public void onStart() {

        // onToggle reads pager and adapter, so it relies on onCreateView and onActivityCreated
        // having run before onStart.
        onToggle(true);
        super.onStart();

    }

    public static HorizontalPagerFragment newInstance(SectionDto aSelectedSection, ProcessingContext aProcessingContext) {

        Bundle args = new Bundle();
        args.putSerializable("section", aSelectedSection);
        args.putSerializable("corProcessReport", aProcessingContext);
        HorizontalPagerFragment fragment = new HorizontalPagerFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceIds.LayoutIds.fragment_webcontainer_pager_horizontal, null);
        pager = (HorizontalViewPager) view.findViewById(ResourceIds.ViewIds.pager);
        // Keeps up to two pages on each side of the current one alive, so neighbouring fragments
        // survive short swipes and can still be toggled.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int pageNum) {

                if(pageNum > currentPage) {

                    // Page 0 is the section entry and never pushes history, so history depth
                    // tracks forward steps past it. For example, 0→1→2 pushes twice and 2→1→0
                    // discards twice.
                    if (pageNum != 0) {

                        // pageNum is an adapter position built from the section argument, used
                        // here as an index into the processing context's page list; get throws if
                        // that list is shorter.
                        PageDto page = report.getSection().getPages().get(pageNum);

                        HistoryManager.getInstance().pushCopyWithPageId(page.getPageId());

                        // Turns the page one step back off and the new page on; for example,
                        // moving 1→2 toggles page 1 off and page 2 on.
                        updatePageState(false, pageNum - 1);
                        updatePageState(true, pageNum);

                    }

                } else {

                    if (pageNum < currentPage) {

                        // Drops the entry pushed on the matching forward step; for example, 2→1
                        // discards the entry for page 2, then toggles page 2 off and page 1 on.
                        HistoryManager.getInstance().discardTop();
                        updatePageState(false, pageNum + 1);
                        updatePageState(true, pageNum);

                    }

                }

                // Recorded on every selection, including page 0 and repeats, so the next
                // comparison starts from the page now shown.
                currentPage = pageNum;
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment.
        adapter = new SectionPagerAdapter(getChildFragmentManager(), getActivity(), section);

        pager.setAdapter(adapter);

        getActivity().getIntent();

        // The currentPage field is left alone, so it keeps -1 until the first
        // onPageSelected.
        pager.setCurrentItem(defaultPage);
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onToggle(boolean aToggle) {

        updatePageState(aToggle, pager.getCurrentItem());
    }

}
