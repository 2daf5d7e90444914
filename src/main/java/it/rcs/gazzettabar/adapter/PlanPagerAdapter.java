/*
 * Feeds a pager with fragments for a plan edition: one per page in portrait mode, or one per
 * two-page spread in landscape mode. The view mode given to the constructor picks both the
 * fragment type built in getItem and the position count returned by getCount, so the two always
 * agree for that mode.
 */
package it.rcs.gazzettabar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belnodex.platform.conf.ConfigTypes;

import it.rcs.gazzettabar.fragment.AbstractPdfFragment;
import it.rcs.gazzettabar.fragment.PdfSpreadFragment;
import it.rcs.gazzettabar.fragment.PlanPageFragment;
import it.rcs.gazzettabar.model.PlanDto;

public class PlanPagerAdapter extends FragmentStatePagerAdapter {

  //Current plan
  private PlanDto plan;

  private ConfigTypes.Orientation viewMode;

  public PlanPagerAdapter(FragmentManager fragmentManager, PlanDto plan, ConfigTypes.Orientation viewMode) {
    super(fragmentManager);
    this.plan = plan;
    this.viewMode = viewMode;
  }

  @Override
  public Fragment getItem(int position) {
    // If viewMode matches neither case, this null is what gets returned, and getCount reports 0
    // for the same mode.
    AbstractPdfFragment fragment = null;

    switch (viewMode) {
      case LANDSCAPE:
        //position represents page spread
        //positions are from 0 (spread 1) ...
        fragment = PdfSpreadFragment.newInstance(plan.getEdition(), plan.getVersion().replace(" ", "_"), position, plan);

        break;

      case PORTRAIT:
        //position represents absolute page count
        //positions are from 0 (page 1) ..
        fragment = PlanPageFragment.newInstance(plan.getEdition().getPages().get(position), plan.getVersion().replace(" ", "_"), position, plan);

        break;
    }

    return fragment;
  }

  @Override
  public int getCount() {
    int size = 0;

    switch (viewMode) {
      case LANDSCAPE:
        //Get page spreads
        float number = Integer.parseInt(plan.getEdition().getPageCount()) / (float) 2;
        size = Math.round(number);

        break;

      case PORTRAIT:
        //get total page count
        size = Integer.parseInt(plan.getEdition().getPageCount());

        break;
    }

    return size;
  }

}
