/*
 * Cleans up stored document data once per start request. It reads every page row from the content
 * provider and splits the rows into standalone entries, which have no parent, and child entries,
 * which are keyed by their parent. Cleanup runs only when at least one standalone entry exists:
 * stale files first, then stale cache, then every standalone section that the current structure
 * does not schedule for now, along with its linked child. loadPendingEntries must run before
 * deleteUnusedSections, because the latter reads the two maps the former fills. The service stops
 * itself on both paths.
 */
package com.belnodex.platform.conf;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.util.Pair;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.db.providers.ProviderContracts;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.storage.FileCleaner;
import com.belnodex.platform.storage.ProductionStorage;
import com.belnodex.platform.file2.FileUtils;
import com.belnodex.platform.util.SectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanerIntentService extends IntentService {
    /**
     * Each child pair is keyed by buildKey of its parent's ids, so a parent holds one child, and a
     * later row with the same parent replaces the earlier one.
     */
    private Map<String, Pair<String, String>> childEntries = new HashMap<>();
    /**
     * Holds the rows whose parent ids are both null, keyed by their own group and section ids.
     */
    private Map<String, Pair<String, String>> standaloneEntries = new HashMap<>();

    public CleanerIntentService() {
        super(CleanerIntentService.class.getName());
    }

    /**
     * Removes stale files
     */
    private void removeStaleFiles() {
        FileCleaner fileCleaner = new FileCleaner(this);
        fileCleaner.cleanFiles();
    }

    /**
     * Removes stale caches
     */
    private void removeStaleCache() {
        FileCleaner fileCleaner = new FileCleaner(this);
        fileCleaner.cleanCache();
    }

    /**
     * Deletes sections not included in the actual structure
     */
    private void deleteUnusedSections() {
        // Starts with a copy of every standalone entry and removes each one matched by a scheduled
        // section; whatever remains is deleted.
        Map<String, Pair<String, String>> unused = new HashMap<>(standaloneEntries);
        StructureDto structure = DocumentStore.getInstance().getStructure();

        // With no structure loaded, nothing is deleted and empty directories are left in place.
        if (structure != null) {
            List<SectionDto> sections = structure.getSections();
            long now = DocumentStore.getInstance().now();
            for (SectionDto section : sections) {
                // A section that is outside its schedule at now stays in unused, so its stored
                // data is deleted.
                if (SectionUtils.isWithinSchedule(section, now)) {
                    String id = buildKey(section.getGroupId(), section.getSectionId());
                    if (unused.containsKey(id))
                        unused.remove(id);
                }
            }

            ProductionStorage storage = new ProductionStorage(this);
            ContentResolver cr = getContentResolver();
            List<Pair<String, String>> unusedPairs = new ArrayList<>(unused.values());
            for (Pair<String, String> pair : unusedPairs) {
                storage.deleteSection(pair.first, pair.second);
                cr.delete(ProviderContracts.PageInfoContract.CONTENT_URI, SEL_GROUP_SECTION, new String[] { pair.first, pair.second });

                // The lookup uses the parent's key, so a linked child is deleted together with its
                // parent.
                Pair<String, String> linked = childEntries.get(buildKey(pair.first, pair.second));
                if (linked != null) {
                    storage.deleteSection(linked.first, linked.second);
                    cr.delete(ProviderContracts.PageInfoContract.CONTENT_URI, SEL_GROUP_SECTION, new String[] { linked.first, linked.second });
                }
            }
            // Runs after all deletions, so directories emptied by them are included.
            storage.cleanEmptyDirs();
        }
    }

    private String buildKey(String groupId, String sectionId) {
        // For example, group "g1" and section "s2" give the key "g1-s2".
        return groupId + "-" + sectionId;
    }

    /**
     * Reads the stored page entries, separating top-level ones from those linked to a parent;
     * returns true when at least one top-level entry exists
     */
    private boolean loadPendingEntries() {
        File prePath = new File(FileUtils.getPreDatabasePath(getBaseContext()));
        // Without this path nothing is queried and the method returns false, so the service only
        // stops.
        if (prePath.exists()) {
            Cursor cursor = getContentResolver().query(ProviderContracts.PageInfoContract.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                String groupId = cursor.getString(cursor.getColumnIndex("group_id"));
                String sectionId = cursor.getString(cursor.getColumnIndex("section_id"));
                String parentGroupId = cursor.getString(cursor.getColumnIndex("parent_group_id"));
                String parentSectionId = cursor.getString(cursor.getColumnIndex("parent_section_id"));
                // A row counts as a child when either parent id is set; if only one is null, the
                // key contains "null" for it.
                if (parentGroupId == null && parentSectionId == null)
                    standaloneEntries.put(buildKey(groupId, sectionId), new Pair<>(groupId, sectionId));
                else
                    childEntries.put(buildKey(parentGroupId, parentSectionId), new Pair<>(groupId, sectionId));
            }
            cursor.close();
            // Child rows alone give false.
            return standaloneEntries.size() > 0;
        }
        return false;
    }

    /**
     * The placeholders are bound in order, group id first, then section id.
     */
    private static final String SEL_GROUP_SECTION = "group_id = ? AND section_id = ?";

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (loadPendingEntries()) {
            removeStaleFiles();
            removeStaleCache();
            deleteUnusedSections();
            stopSelf();
        } else
            stopSelf();
    }

}
