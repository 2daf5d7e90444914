package com.belnodex.platform.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.R;
import com.belnodex.platform.drawer.DrawerMenuAdapter;
import com.belnodex.platform.model.dto.drawer.DrawerMenuItemDto;
import com.belnodex.platform.model.dto.drawer.IDrawerMenu;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.ui.theme.UiStyleManager;
import com.belnodex.platform.util.SectionMenuBuilder;

import java.util.List;

/**
 * Activity with the section content and a drawer listing the sections of the current structure;
 * the action bar's home button opens and closes the drawer, and a tap on a section asks for it
 * through onSectionRequested.
 */
public abstract class NavigationActivity extends BaseFragmentActivity {

    private ListView drawerList;
    private DrawerMenuAdapter drawerAdapter;
    /** Position in the structure of the section last asked for, -1 before any. */
    private int requestedSection = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks only reach rows of a list that has an adapter, and replaceMenu sets the
                // adapter and drawerAdapter together, so drawerAdapter is set here.
                IDrawerMenu entry = drawerAdapter.getMenuItem(position);
                // group rows only head their sections
                if (entry.isItem()) {
                    closeDrawer();
                    // The row's title is looked up in the structure to find the section's
                    // position. A drawer tap is never a back navigation.
                    requestSection(DocumentStore.getInstance().indexOfSection(((DrawerMenuItemDto) entry).getTitle()), false);
                }
            }
        });
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
        // On first creation drawerAdapter is still null, so reload only colours the drawer.
        // replaceMenu then builds the entries.
        reload();
        replaceMenu();
    }

    /**
     * Asks for the section at this position of the structure; back tells that the request comes
     * from going back.
     */
    protected abstract void onSectionRequested(int index, boolean back);

    /**
     * Opens a section by the index DocumentStore.getCurrentSectionIndex gives: one past its
     * position in the structure, 0 for none (nothing is opened then).
     */
    protected void openSection(int index, boolean back) {
        // Example: index 3 asks for position 2. Index 0 asks for nothing.
        if (index > 0) {
            requestSection(index - 1, back);
        }
    }

    private void requestSection(int position, boolean back) {
        // Stored before anything else so that retry can repeat the request even when no drawer
        // menu is built.
        requestedSection = position;
        if (drawerAdapter != null) {
            // Every item row whose title equals the section id, ignoring case, is selected in
            // turn. With duplicate titles the last match stays selected.
            String sectionId = DocumentStore.getInstance().getSection(position).getSectionId();
            for (int i = 0; i < drawerAdapter.getCount(); i++) {
                IDrawerMenu entry = drawerAdapter.getMenuItem(i);
                if (entry.isItem() && sectionId.equalsIgnoreCase(((DrawerMenuItemDto) entry).getTitle())) {
                    drawerAdapter.setSelectedPosition(i);
                }
            }
        }
        // Called whether or not the drawer has entries.
        onSectionRequested(position, back);
    }

    /** Asks again for the section last asked for. */
    protected void retry() {
        // Does nothing until a section has been asked for once.
        if (requestedSection >= 0) {
            onSectionRequested(requestedSection, false);
        }
    }

    /** Lists in the drawer the sections of the current structure; nothing before one is loaded. */
    protected void replaceMenu() {
        StructureDto structure = DocumentStore.getInstance().getStructure();
        if (structure != null) {
            SectionMenuBuilder builder = new SectionMenuBuilder().setSections(structure.getSections());
            // Groups are optional in the structure file, so the builder gets them only when
            // present.
            if (structure.getGroups() != null) {
                builder.setGroups(structure.getGroups());
            }
            List<IDrawerMenu> entries = builder.build();
            // A new adapter is made on each call, and a selection made on the previous one is not
            // carried over.
            drawerAdapter = new DrawerMenuAdapter(this, entries);
            drawerList.setAdapter(drawerAdapter);
        }
    }

    /** Applies the app's UI styles to the drawer and redraws its entries. */
    protected void reload() {
        drawerList.setBackgroundColor(UiStyleManager.getInstance().getColor("ui.menu.background.color"));
        if (drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }
    }

    /** Turns the screen to landscape, for configurations that show the sections horizontally. */
    protected void updateOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** The cover is shown full screen: no action bar, no drawer. */
    protected void beforeCoverShown() {
        getActionBar().hide();
        closeDrawer();
    }

    protected void beforeSectionShown() {
        closeDrawer();
    }

    private void closeDrawer() {
        // The drawer is hidden with GONE, so it takes no layout space while closed.
        drawerList.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button toggles the drawer instead of navigating up.
            drawerList.setVisibility(drawerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only the next back reaches the activity's default
        // handling.
        if (drawerList.getVisibility() == View.VISIBLE) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
