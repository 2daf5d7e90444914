// Stand-in for android.support.v4.app.FragmentStatePagerAdapter (support library), on r7's PagerAdapter:
// one support fragment a page, added to the pager through the platform fragment manager; a page that
// leaves the pager keeps its saved state for when it comes back, and the pages survive a re-created activity.
package android.support.v4.app;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages go through the platform fragment manager, on each support fragment's platform host, unlike
 * the support library, which adds them through its own manager.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final android.app.FragmentManager manager;
    private android.app.FragmentTransaction transaction;
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final ArrayList<android.app.Fragment.SavedState> states = new ArrayList<android.app.Fragment.SavedState>();

    public FragmentStatePagerAdapter(FragmentManager manager) {
        this.manager = manager.platform;
    }

    public abstract Fragment getItem(int position);

    /**
     * No page's menu visibility or user-visible hint is set here, unlike the support library's
     * adapter, which hides each new page's menu and marks only the primary page visible.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        Fragment fragment = getItem(position);
        if (position < states.size() && states.get(position) != null) {
            fragment.host.setInitialSavedState(states.get(position));
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        transaction.add(container.getId(), fragment.host);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        while (states.size() <= position) {
            states.add(null);
        }
        states.set(position, fragment.host.isAdded() ? manager.saveFragmentInstanceState(fragment.host) : null);
        if (position < fragments.size()) {
            fragments.set(position, null);
        }
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        transaction.remove(fragment.host);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).host.getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putParcelableArrayList("states", states);
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.host.isAdded()) {
                manager.putFragment(state, "f" + i, fragment.host);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        ArrayList<android.app.Fragment.SavedState> saved = bundle.getParcelableArrayList("states");
        states.clear();
        if (saved != null) {
            states.addAll(saved);
        }
        fragments.clear();
        for (String key : bundle.keySet()) {
            Fragment fragment = key.startsWith("f") ? Fragment.ownerOf(manager.getFragment(bundle, key)) : null;
            if (fragment != null) {
                int position = Integer.parseInt(key.substring(1));
                while (fragments.size() <= position) {
                    fragments.add(null);
                }
                fragments.set(position, fragment);
            }
        }
    }
}
