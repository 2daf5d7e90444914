/*
 * Resolves and creates the folders and files for published pages under the production folder of
 * the app directory, laid out as group/section/page. Each path builder goes through getFolderPath
 * from StorageManager and calls mkdirs, so the folder exists before a file in it is used.
 * cleanEmptyDirs and deleteSection prune that tree.
 */
package com.belnodex.platform.storage;

import android.content.Context;

import com.belnodex.platform.conf.ConfigTypes.Folders.FolderName;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.file2.FileUtils;

import java.io.File;

public class ProductionStorage extends CrashLogStorage {

    public ProductionStorage(Context context) {
        super(context);
    }

    /*-------------------------------------------------------------------------------------------*/
    /* PRODUCTION PATHS */
    /*-------------------------------------------------------------------------------------------*/

    public File getPageDir(SectionDto aSection, PageDto aPage) {

        // Unpacks the group and section from the section and the page ID from the page into the
        // string-based overload.
        return getPageDir(
                aSection.getGroupId(),
                aSection.getSectionId(),
                aPage.getPageId()
        );

    }

    public File getSectionDir(String aGroupId, String aSectionId) {

        File folderPath = getFolderPath(
                FolderName.FOLDER_PRODUCTION,
                aGroupId,
                aSectionId
        );

        // The result of mkdirs is ignored, so an already existing folder is returned just the
        // same.
        folderPath.mkdirs();
        return folderPath;

    }

    public File getPageDir(String aGroupdId, String aSectionId, String aPageId) {

        File folderPath = getFolderPath(
                FolderName.FOLDER_PRODUCTION,
                aGroupdId,
                aSectionId,
                aPageId
        );

        folderPath.mkdirs();
        return folderPath;

    }

    public File getPageFileIn(SectionDto aSection, PageDto aPage, String aFileName) {

        String groupId = aSection.getGroupId();
        String SectionId = aSection.getSectionId();
        String pageId = aPage.getPageId();

        File folderPath = getFolderPath(
                FolderName.FOLDER_PRODUCTION,
                groupId,
                SectionId,
                pageId
        );

        folderPath.mkdirs();
        // Only the folder is created; the returned file may not exist yet.
        return new File(folderPath, aFileName);

    }

    public File getHtmlFile(SectionDto aSection, PageDto aPage) {

        // The HTML name comes from the template hash with its extension set to htm, so it lands in
        // the page's own folder.
        String fileName = FileUtils.getFileName(aPage.getTemplate().getHash(), false);
        fileName = FileUtils.replaceExtension(fileName, "htm");
        return getPageFileIn(aSection, aPage, fileName);

    }

    public File getPageFileByName(SectionDto aSection, PageDto aPage) {

        // Uses the content's file name as given, with no fallback when it is missing.
        return getPageFileIn(aSection, aPage, aPage.getContent().getFileName());

    }

    /*-------------------------------------------------------------------------------------------*/
    /* INTERNAL FUNCTIONALITY */
    /*-------------------------------------------------------------------------------------------*/

    public void cleanEmptyDirs() {

        // Checks only the direct children of the production folder, so a group folder holding only
        // empty section folders is not empty and stays.
        for (File file : getFolder(FolderName.FOLDER_PRODUCTION).listFiles()) {

            if (file.isDirectory()) {

                if (file.listFiles().length == 0) {

                    file.delete();

                }

            }

        }

    }

    public void deleteSection(String aGroupId, String aSectionId) {

        // getSectionDir creates the folder if needed, so the section tree is then removed
        // recursively, contents included.
        File file = getSectionDir(aGroupId , aSectionId);

        if (file.exists()) {

            FileUtils.deleteRecursively(file);

        }

    }
}
