package com.belnodex.platform.storage;

import android.content.Context;

import com.belnodex.platform.PathTranslator;
import com.belnodex.platform.conf.ConfigTypes.Folders.FolderName;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.file2.FileUtils;

import java.io.File;

/**
 * Adds page naming helpers and the crash log location to the app directory tree.
 */
public class CrashLogStorage extends StorageManager {

    public CrashLogStorage(Context context) {
        super(context);
    }

    public String getPageFileName(PageDto aPage) {

        String fileName = aPage.getContent().getFileName();

        // When there is no explicit file name, it is derived from the translated content path.
        if (fileName == null) {

            fileName = FileUtils.getFileName(
                    PathTranslator.getInstance().translatePath(
                            aPage.getContent().getPath()), true);

        }

        return fileName;
    }

    public String getPageDirName(PageDto aPage) {

        String fileName = aPage.getContent().getFileName();

        // Checks the content file name but falls back to the resources path for the derived name.
        if (fileName == null) {

            fileName = FileUtils.getFileName(
                    PathTranslator.getInstance().translatePath(
                            aPage.getResources().getPath()), true);

        }

        return fileName;
    }

    public String getPageHash(PageDto aPage) {

        return aPage.getTemplate().getHash();

    }

    public void writeCrashLog(String aError) {

        // Crash log goes to <appDir>/log/belnodex_crash_log.log, the same file getCrashLogFile
        // returns.
        FileUtils.writeTextFile(aError, "belnodex_crash_log.log", getAppDir() + "/log");

    }

    public File getCrashLogFile() {

        File file = new File(getAppDir() + "/log");
        return new File(file, "belnodex_crash_log.log");

    }

    public File getAppFolder(String... aSubDirs) {

        return getFolderPath(FolderName.FOLDER_APP_BASE_NAME, aSubDirs);

    }

    /**
     * The base folder of the cached files, the same one getAppFolder resolves sub-folders in.
     */
    public File getCacheDirectory() {

        return getFolder(FolderName.FOLDER_APP_BASE_NAME);

    }

    /**
     * True when the cache lies in the app's private internal storage, which getBaseDir picks only
     * when it has the free space; otherwise it lies on shared external storage.
     */
    public boolean isInInternalStorage() {

        return hasFreeSpace();

    }


}
