package com.belnodex.platform.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.belnodex.platform.PathTranslator;
import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.fragment.PdfReaderFragment;
import com.belnodex.platform.fragment.WebViewFragment;
import com.belnodex.platform.model.dto.IRcsUrl;
import com.belnodex.platform.model.dto.LocalUrlDto;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.storage.ProductionStorage;

/**
 * One page fragment for each page of a section: the PDF reader for pdf pages, a web view for the
 * others (the stored page for template pages, the page's address for web pages).
 */
public class SectionPagerAdapter extends FragmentStatePagerAdapter {

    private SectionDto section;
    private ProductionStorage storage;
    /** The fragments the pager holds now, by position. */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public SectionPagerAdapter(FragmentManager fragmentManager, Context context, SectionDto section) {
        super(fragmentManager);
        this.section = section;
        // Each adapter makes its own storage from the context it is given.
        this.storage = new ProductionStorage(context);
    }

    @Override
    public int getCount() {
        // The count follows the section's page list, read on each call.
        return section.getPages().size();
    }

    @Override
    public Fragment getItem(int position) {
        PageDto page = section.getPages().get(position);
        ConfigTypes.PageType type = page.getPageType();
        if (type == ConfigTypes.PageType.pdf) {
            String fileName = storage.getPageFileName(page);
            // A pdf page is opened from the file stored for its section under the name storage
            // gives the page.
            return PdfReaderFragment.newInstance(storage.getPageFileIn(section, page, fileName).getAbsolutePath());
        } else if (type == ConfigTypes.PageType.webview) {
            // The path is translated first, then loaded as it is. The second argument is false
            // only for this remote page; stored pages pass true.
            return WebViewFragment.newInstance(
                    new RemoteUrl(PathTranslator.getInstance().translatePath(page.getContent().getPath())), false);
        } else if (type == ConfigTypes.PageType.template_precompiled) {
            return WebViewFragment.newInstance(
                    new LocalUrlDto(storage.getPageFileByName(section, page).getAbsolutePath()), true);
        }
        // Every other type, and a page with no type, loads the stored HTML file of the page.
        return WebViewFragment.newInstance(new LocalUrlDto(storage.getHtmlFile(section, page).getAbsolutePath()), true);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager may hand back a restored fragment without calling getItem. The map is
        // therefore filled here, where both new and restored fragments pass.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the fragment is dropped, so getFragment returns null for it from then on.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * @return the fragment at this position, or null when the pager has not created it or has
     *         dropped it
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /** An address on the web, loaded as it is. */
    private static class RemoteUrl implements IRcsUrl {

        /**
         * The id is fixed because the address travels in fragment arguments.
         */
        private static final long serialVersionUID = 1L;

        private String url;

        RemoteUrl(String url) {
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }
    }
}
