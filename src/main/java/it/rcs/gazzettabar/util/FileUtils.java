/*
 * Helpers for pruning a folder whose entries are named after a day.
 */
package it.rcs.gazzettabar.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileUtils {

    public static String currentDateString() {
        Calendar calendar = Calendar.getInstance();
        // Format ddMMMyyyy: two-digit day, month abbreviation in the default locale, four-digit
        // year, no separators.
        return new SimpleDateFormat("ddMMMyyyy").format(calendar.getTime());
    }

    public static File[] listChildren(File file) {
        // Returns null for anything that is not a directory, and listFiles can also return null on
        // an I/O error.
        return file.isDirectory() ? file.listFiles() : null;
    }

    // Deletes every entry of the folder whose name is not today's date, with what it holds
    public static void deleteStaleFiles(File parentFolder) {
        if (parentFolder.exists()) {
            File[] files = listChildren(parentFolder);
            if (files == null) {
                return;
            }
            for (File f : files) {
                // The date string is recomputed for each entry, so a run that crosses midnight
                // compares later entries against the new day.
                if (!f.getName().equalsIgnoreCase(currentDateString())) {
                    com.belnodex.platform.file2.FileUtils.deleteRecursively(f);
                }
            }
        }
    }
}
