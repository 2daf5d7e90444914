/*
 * Holds the root-directory rules shared by the storage classes. Private internal storage is used
 * when it has more free space than the threshold, otherwise the external storage root. The app
 * folder is named after the package, and each FolderName folder is resolved under it. Subclasses
 * build all their paths through getFolderPath and getFolder.
 */
package com.belnodex.platform.storage;

import android.content.Context;
import android.os.Environment;

import com.belnodex.platform.conf.ConfigTypes.Folders.FolderName;
import com.belnodex.platform.exception.ValidationException;

import java.io.File;

public abstract class StorageManager {

    protected Context context;
    /**
     * One gigabyte, in MiB as it is compared with free MiB.
     */
    private final long minFreeSpace = 1000000000 / 1048576;

    public StorageManager(Context context) {
        this.context = context;
    }

    protected File getBaseDir() {

        File base;
        File dataDir = new File(Environment.getDataDirectory().getAbsolutePath());
        // Integer division makes minFreeSpace 953, so internal storage is chosen above 953 MiB
        // free. For example, 2000 MiB free gives /data/data/<package>, and 500 MiB free gives the
        // external storage root.
        long freeSpace = dataDir.getFreeSpace() / 1048576;
        String packageName = this.context.getPackageName();

        if (freeSpace > minFreeSpace) {

            base = new File("/data/data/" + packageName);

        } else {

            base = Environment.getExternalStorageDirectory();

        }

        return base;

    }

    public boolean hasFreeSpace() {

        File dataDir = new File(Environment.getDataDirectory().getAbsolutePath());
        // Same test as getBaseDir, so it reports which root getBaseDir would pick now; free space
        // can change between calls.
        return dataDir.getFreeSpace() / 1048576 > minFreeSpace;

    }

    public String getAppFolderName() {

        // For example, a package a.b.c becomes the folder a_b_c.
        return this.context.getPackageName().replace(".", "_");

    }

    public File getAppDir() {

        return new File(getBaseDir(), getAppFolderName());

    }

    protected File getFolderPath(FolderName aFolderName, String... aSubDirs) {

        File file;

        switch (aFolderName) {

            case FOLDER_APP_BASE_NAME:
                file = getAppDir();
                break;
            default:
                // Every FolderName other than the app base is a sub-path of the app directory.
                file = new File(getAppDir(), aFolderName.getPath());
                break;

        }

        String path = "";
        // Joins the sub-folders with slashes; for example, ("g","s","p") gives g/s/p/ under the
        // base folder. No directories are created here; callers call mkdirs.
        for (String aSubDir : aSubDirs) path += aSubDir + "/";
        return new File(file, path);

    }

    public File getFolder(FolderName aFolderName) {

        File file;

        switch (aFolderName) {

            case FOLDER_APP_BASE_NAME:
                file = getAppDir();
                break;
            default:
                file = new File(getAppDir(), aFolderName.getPath());
                break;

        }

        // Path only; the folder is not created and may not exist.
        return file;

    }

    public void createDirectories() throws ValidationException {

        // Creates every FolderName folder only when external storage is mounted writable, even
        // when getBaseDir picks internal storage; otherwise it throws, so setup stops.
        if (isExternalMounted()) {

            for (FolderName directory : FolderName.values()) {

                getFolder(directory).mkdirs();

            }

        } else {

            throw new ValidationException("MEDIA MOUNTED READ ONLY OR MEDIA UNMOUNTED");

        }

    }

    protected boolean isExternalMounted() {

        boolean mounted = false;

        // True only when the state is exactly MEDIA_MOUNTED; any other state, including read-only,
        // gives false.
        if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                && !(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))) {

            mounted = true;

        }

        return mounted;

    }

}
