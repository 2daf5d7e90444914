/*
 * Resolves paths in the staging areas that content passes through before production: download,
 * validation, pre-production and template folders. Per-page files sit in group/section/page
 * folders under each area. Page-level builders create their folders first. cleanDownloads and
 * cleanValidations empty the download and validation areas between runs.
 */
package com.belnodex.platform.storage;

import android.content.Context;

import com.belnodex.platform.conf.ConfigTypes.Folders.FolderName;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.file2.FileUtils;

import java.io.File;

public class StagingStorage extends CrashLogStorage {

    public StagingStorage(Context context) {
        super(context);
    }

    /**
     * Sub-folders are joined in the order given; for example, ("g","s","p") resolves to
     * pre-production/g/s/p, created if absent.
     */
    public File getPreProductionDir(String... aSubDirs) {

        File folderPath = getFolderPath(FolderName.FOLDER_STAGING_PRE_PRODUCTION, aSubDirs);
        folderPath.mkdirs();
        return folderPath;

    }

    /*-------------------------------------------------------------------------------------------*/
    /* PAGE PATHS */
    /*-------------------------------------------------------------------------------------------*/

    public File getDownloadFile(String aFileName) {

        // Unlike the page-level builders, this and getValidationFile create no folder, so the
        // staging folder must already exist, for example from createDirectories.
        File folderPath = getFolder(FolderName.FOLDER_STAGING_DOWNLOAD);
        return new File(folderPath, aFileName);

    }

    public File getValidationFile(String aFileName) {

        // Points at the top of the validation area, not at a page folder.
        File folderPath = getFolder(FolderName.FOLDER_STAGING_VALIDATION);
        return new File(folderPath, aFileName);

    }

    public File getDownloadFileIn(SectionDto aSection, PageDto aPage, String aFileName) {

        String groupId = aSection.getGroupId();
        String SectionId = aSection.getSectionId();
        String pageId = aPage.getPageId();

        // Same group/section/page layout as production, rooted in the download area.
        File folderPath = getFolderPath(
                FolderName.FOLDER_STAGING_DOWNLOAD,
                groupId,
                SectionId,
                pageId
        );

        // Only the folder is created; the returned file may not exist yet.
        folderPath.mkdirs();
        return new File(folderPath, aFileName);

    }

    public File getPreProductionDir(SectionDto aSection, PageDto aPage) {

        // Passes the three IDs to the varargs overload, giving pre-production/group/section/page.
        return getPreProductionDir(aSection.getGroupId(), aSection.getSectionId(), aPage.getPageId());

    }

    public File getTemplateFile(String aFileName) {

        File folderPath = getFolder(FolderName.FOLDER_STAGING_TEMPLATE);
        // The template folder is created on demand, so template files can be written right away.
        folderPath.mkdirs();
        return new File(folderPath, aFileName);

    }

    public File getValidationFileIn(SectionDto aSection, PageDto aPage, String aFileName) {

        String groupId = aSection.getGroupId();
        String SectionId = aSection.getSectionId();
        String pageId = aPage.getPageId();

        File folderPath = getFolderPath(
                FolderName.FOLDER_STAGING_VALIDATION,
                groupId,
                SectionId,
                pageId
        );

        // The folder is created before the file is returned, so the caller can write to it at
        // once.
        folderPath.mkdirs();
        return new File(folderPath, aFileName);

    }

    public File getPreProductionFileIn(SectionDto aSection, PageDto aPage, String aFileName) {

        String groupId = aSection.getGroupId();
        String SectionId = aSection.getSectionId();
        String pageId = aPage.getPageId();

        File folderPath = getFolderPath(
                FolderName.FOLDER_STAGING_PRE_PRODUCTION,
                groupId,
                SectionId,
                pageId
        );

        folderPath.mkdirs();
        return new File(folderPath, aFileName);

    }

    public File getPreProductionHtmlFile(SectionDto aSection, PageDto aPage) {

        // Same naming as the production HTML file, so the file name stays the same when the page
        // moves from pre-production to production.
        String fileName = FileUtils.getFileName(aPage.getTemplate().getHash(), false);
        fileName = FileUtils.replaceExtension(fileName, "htm");
        return getPreProductionFileIn(aSection, aPage, fileName);

    }

    /*-------------------------------------------------------------------------------------------*/
    /* INTERNAL FUNCTIONALITY */
    /*-------------------------------------------------------------------------------------------*/

    public void cleanDownloads() {

        // Empties the download area through FileUtils.deleteOrClear; the validation area is
        // handled separately by cleanValidations.
        FileUtils.deleteOrClear(getFolder( FolderName.FOLDER_STAGING_DOWNLOAD), true);

    }

    public void cleanValidations() {

        FileUtils.deleteOrClear(getFolder( FolderName.FOLDER_STAGING_VALIDATION), true);

    }



}
