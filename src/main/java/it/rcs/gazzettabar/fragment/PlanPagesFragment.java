/*
 * Hosts the edition reader: a ViewPager of page fragments for the plan, plus a grid of page
 * previews that is shown and hidden with a button. onCreate reads the plan, and onViewCreated
 * binds the pager, the grid and the two buttons. onActivityCreated, which needs those views,
 * builds the pager adapter for the current orientation and fills the grid. Tapping a preview moves
 * the pager and toggles the grid's visibility.
 */
package it.rcs.gazzettabar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import it.rcs.gazzettabar.GazzettaBarActivity;
import it.rcs.gazzettabar.R;
import it.rcs.gazzettabar.adapter.PlanPagerAdapter;
import it.rcs.gazzettabar.adapter.PlanPreviewAdapter;
import it.rcs.gazzettabar.model.PlanDto;
import it.rcs.gazzettabar.model.PlanPageDto;
import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.util.DeviceUtils;

import java.util.List;

public class PlanPagesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public final static String TAG = PlanPagesFragment.class.getName();

    /**
     * The plan travels as a Serializable argument and is read back in onCreate.
     */
    public static PlanPagesFragment newInstance(PlanDto planDto) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("plan", planDto);
        PlanPagesFragment fragment = new PlanPagesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private PlanDto plan;

    private ViewPager pager;
    private PlanPagerAdapter adapter;

    private GridView previewGrid;

    private TextView pageLabel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Refreshes the inherited listener, when one is set, before the pager is built.
        if (resultListener != null) {
            resultListener.refresh();
        }

        // Decided once from the current device orientation and passed to the adapter.
        ConfigTypes.Orientation orientation;
        if(DeviceUtils.isPortrait(getActivity())) {
            orientation = ConfigTypes.Orientation.PORTRAIT;
        } else {
            orientation = ConfigTypes.Orientation.LANDSCAPE;
        }

        adapter = new PlanPagerAdapter(getChildFragmentManager(),plan, orientation);
        pager.setAdapter(adapter);
        // Keeps one item on each side of the current one alive, so neighbouring spreads keep their
        // loaded readers while swiping.
        pager.setOffscreenPageLimit(1);

        // Image loading pauses during a fling but not during an ordinary scroll, as set by the two
        // flags.
        previewGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        final List<PlanPageDto> pages = plan.getEdition().getPages();
        previewGrid.setAdapter(new PlanPreviewAdapter(getActivity(),pages));
        previewGrid.setOnItemClickListener(this);

        final String publication = plan.getPublication().getName();
        // Publications whose lowercased name contains the tested word get the pink background; all
        // others get the grey one.
        if(publication.toLowerCase().contains("gazzetta"))
            previewGrid.setBackgroundResource(R.color.edition_gazzettadellosport_pink);
        else
            previewGrid.setBackgroundResource(R.color.edition_sportweek_grey);

        for (final PlanPageDto page : pages) {
            pageLabel = (TextView) (LayoutInflater.from(getActivity())).inflate(R.layout.item_scroll_page, null);
            pageLabel.setText("" + (pages.indexOf(page) + 1));
            pageLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(pages.indexOf(page));
                    togglePreview();
                }
            });
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the preview button toggles the grid, and the close button asks
        // the hosting activity to close the reader, which requires that activity to be a
        // GazzettaBarActivity.
        switch (v.getId()) {
            case R.id.ib_open_preview:
                togglePreview();
                break;
            case R.id.ib_close_read:
                ((GazzettaBarActivity) getActivity()).closeReader();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plan = (PlanDto) getArguments().getSerializable("plan");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic_pdf_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        pager = (ViewPager) view.findViewById(R.id.vg_view_pager);
        previewGrid = (GridView) view.findViewById(R.id.gv_preview);

        view.findViewById(R.id.ib_close_read).setOnClickListener(this);
        view.findViewById(R.id.ib_open_preview).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the tapped preview position to a pager item. In landscape, position 5 gives
        // Math.round(2.5f) - 1 = 2; in portrait, it gives item 4.
        ConfigTypes.Orientation orientation = DeviceUtils.isPortrait(getActivity()) ?
                ConfigTypes.Orientation.PORTRAIT : ConfigTypes.Orientation.LANDSCAPE;
        if(orientation == ConfigTypes.Orientation.PORTRAIT) {
            pager.setCurrentItem(position - 1);
        } else {
            // in landscape each pager item holds two pages
            pager.setCurrentItem(Math.round(position / 2f) - 1);
        }
        togglePreview();
    }

    private void togglePreview() {
        // Only VISIBLE and INVISIBLE alternate; a grid set to GONE is left unchanged.
        if (previewGrid.getVisibility() == View.INVISIBLE) {
            previewGrid.setVisibility(View.VISIBLE);
        } else if (previewGrid.getVisibility() == View.VISIBLE) {
            previewGrid.setVisibility(View.INVISIBLE);
        }
    }

}
