package com.belnodex.platform.storage;

import android.content.Context;

import com.belnodex.platform.conf.ConfigTypes.Folders.FolderName;
import com.belnodex.platform.file2.FileUtils;

/**
 * Empties the staging folders that only hold files while a page is being fetched.
 */
public class FileCleaner extends StagingStorage {

    /**
     * Folder locations come from StagingStorage, built on this context.
     */
    public FileCleaner(Context context) {
        super(context);
    }

    /**
     * Removes the downloaded and validated files left in staging.
     */
    public void cleanFiles() {

        cleanDownloads();
        cleanValidations();

    }

    /**
     * Removes the pages left in the pre-production staging folder.
     */
    public void cleanCache() {

        // Only the pre-production staging folder is touched here. Downloads and validations are
        // left to cleanFiles.
        FileUtils.deleteOrClear(getFolder(FolderName.FOLDER_STAGING_PRE_PRODUCTION), true);

    }
}
