/*
 * Checks that one run of the cleaner removes both the file folder and the stored page row of a
 * section that the current structure no longer lists, and keeps those of a section it still lists.
 * The test sets the structure on the shared DocumentStore singleton, then seeds two sections
 * through the content provider and production storage. It calls onHandleIntent directly on the
 * test thread, so the cleaning has finished before the assertions run.
 */
package com.belnodex.platform.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.db.providers.ProviderContracts;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.storage.ProductionStorage;
import com.belnodex.platform.util.XmlModelParser;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After an update the cleaner removes the stored sections that the structure no longer has. */
@RunWith(RobolectricTestRunner.class)
public class CleanerIntentServiceTest {

    /**
     * Inserts one page row for the section under group "news" with page "p1", and creates an empty
     * p1.htm in that section's production folder. It returns the folder so the test can check
     * whether the folder survives.
     */
    private File storeSection(Context context, String sectionId) throws Exception {
        ContentValues values = new ContentValues();
        values.put("group_id", "news");
        values.put("section_id", sectionId);
        values.put("page_id", "p1");
        context.getContentResolver().insert(ProviderContracts.PageInfoContract.CONTENT_URI, values);
        File dir = new ProductionStorage(context).getSectionDir("news", sectionId);
        // createNewFile returns false when the file already exists, so this assertion demands a
        // fresh file for each seeded section.
        assertTrue(new File(dir, "p1.htm").createNewFile());
        return dir;
    }

    @Test
    public void sectionsLeftOutOfTheStructureAreDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Only "kept" is declared, with groupId "news" to match the seeded rows; "gone" is never
        // declared, so it is the section the cleaner must drop.
        DocumentStore.getInstance().setStructure(XmlModelParser.parse(StructureDto.class,
                "<structure><sections><section id='kept' groupId='news'><pages/></section></sections></structure>"));
        File kept = storeSection(context, "kept");
        File gone = storeSection(context, "gone");

        Robolectric.buildIntentService(CleanerIntentService.class).create().get().onHandleIntent(new Intent());

        assertTrue(kept.exists());
        assertFalse(gone.exists());
        Cursor rows = context.getContentResolver().query(ProviderContracts.PageInfoContract.CONTENT_URI, null, null, null, null);
        // Two rows were inserted, one per section, so a count of one means the cleaner deleted
        // exactly one row.
        assertEquals(1, rows.getCount());
        rows.close();
    }
}
