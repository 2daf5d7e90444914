package com.belnodex.platform.activity.base;

/**
 * What the platform's fragments ask of their host activity for the links of their pages.
 */
public interface AppActivity {

    /** Opens the first section of the relative structure with this id. */
    void openStructureSection(String structureId);

    /** Opens the section with this id in the current structure. */
    void openSection(String sectionId);

    /** Leaves the section shown. */
    void closeSection();
}
