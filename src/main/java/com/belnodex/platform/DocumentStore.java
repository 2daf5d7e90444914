/*
 * Holds the book's loaded data in one process-wide instance: a primary and a secondary structure
 * and index, a translation table, and a map from section id to section. setStructure must run
 * before any section lookup, because getSections, getSection, indexOfSection and
 * getCurrentSectionIndex read the structure field directly. isSectionReady answers only from the
 * id map that setStructure fills. getCurrentSectionIndex walks the sections in order against one
 * clock reading, asking SectionUtils whether each is enabled and within its schedule.
 */
package com.belnodex.platform;

import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.model.dto.config.ConfigDto;
import com.belnodex.platform.model.dto.structure.IndexPdeipDto;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.util.SectionUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This singleton is the point to take all data related to the book
 *
 */
public class DocumentStore {

    private StructureDto structure;
    private StructureDto secondaryStructure;
    private IndexPdeipDto index;
    private IndexPdeipDto secondaryIndex;
    /**
     * Starts as an empty map, so getTranslation returns null for every key until applyConfig swaps
     * in the config's map.
     */
    private Map<String, String> translations = new LinkedHashMap<>();
    /**
     * Keyed by section id in insertion order. setStructure only adds to it and never clears it, so
     * ids from an earlier structure stay readable and a repeated id keeps the section added last.
     */
    private Map<String, SectionDto> sectionsById = new LinkedHashMap<>();


    /**
     * Volatile so that a thread which reads a non-null instance outside the lock also sees a fully
     * constructed object.
     */
    private static volatile DocumentStore instance;

    private static Object lock = new Object();

    private DocumentStore() {
    }

    /**
     * The first null check avoids taking the lock once the instance exists. The second, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static DocumentStore getInstance() {

        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {

                    instance = new DocumentStore();
                }
            }
        }

        return instance;
    }


    /**
     * @return the current time
     */
    public long now() {
        return System.currentTimeMillis();
    }

    public List<SectionDto> getSections() {
        return structure.getSections();
    }

    public SectionDto getSection(int i) {
        return structure.getSections().get(i);
    }

    /**
     * Compares ids ignoring case and returns the list position of the first match. With no match
     * it returns 0, the same value as a match on the first section.
     */
    public int indexOfSection(String section) {

        for (SectionDto sectionDto : structure.getSections())
            if (section.equalsIgnoreCase(sectionDto.getSectionId()))
                return structure.getSections().indexOf(sectionDto);

        return 0;
    }

    public String getTranslation(String key) {
        return translations.get(key);
    }

    public void applyConfig(ConfigDto conf) {
        // Replaces the map reference rather than merging into it, so keys from an earlier config
        // are gone; if the config's map is null, later getTranslation calls throw.
        translations = conf.getTranslations();

    }

    public boolean isSectionReady(String sectionId) {
        // Needs an exact-case id that setStructure has registered and a section with showOnMenu
        // set; an unknown id gives false without touching a section.
        return sectionsById.containsKey(sectionId) && sectionsById.get(sectionId).getShowOnMenu();

    }

    public void setStructure(StructureDto structure) {
        this.structure = structure;

        // Registers every section by id so isSectionReady can look them up without scanning the
        // list.
        for (SectionDto sectionDto : structure.getSections()) {
            sectionsById.put(sectionDto.getSectionId(), sectionDto);
        }
    }

    public StructureDto getStructure() {
        return structure;
    }

    /**
     * Search the current section
     *
     * @return the index of currently active section, 0 if only the opening section has been activated
     */
    public int getCurrentSectionIndex() {

        // Reads the clock once so that every section is tested against the same instant.
        long now = DocumentStore.getInstance().now();
        int currentSectionIndex = 0;

        for (int i = 0; i < structure.getSections().size(); i++) {
            SectionDto section = structure.getSections().get(i);

            // exclude the first section which is always "activated"
            if (section.getSectionType() == ConfigTypes.StartMode.opening)
                continue;

            // if it's not enabled look for next
            if (!SectionUtils.isEnabledSection(section, now))
                continue;

            // if it's not within schedule look for next
            if (!SectionUtils.isWithinSchedule(section, now))
                continue;

            // The result is one past the list position, so getSection needs this value minus 1.
            // Example: sections [opening, A disabled, B enabled and in schedule] skip i=0 and i=1
            // and stop at i=2, returning 3; if nothing qualifies, 0 is returned.
            currentSectionIndex = i + 1;
            break;
        }

        return currentSectionIndex;
    }

    public StructureDto getSecondaryStructure() {
        return secondaryStructure;
    }

    public void setSecondaryStructure(StructureDto secondaryStructure) {
        this.secondaryStructure = secondaryStructure;
    }

    public void setSecondaryIndex(IndexPdeipDto secondaryIndex) {
        this.secondaryIndex = secondaryIndex;
    }

    public IndexPdeipDto getIndex() {
        return index;
    }

    public void setIndex(IndexPdeipDto index) {
        this.index = index;
    }
}
