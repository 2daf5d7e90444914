/*
 * Maps the app's UI XML, rooted at a "ui" element, through Simple XML. It reads a "values" map,
 * whose keys are attributes and whose order stays as in the document thanks to the LinkedHashMap,
 * and two EntryGroupDto lists read from "groups" and "sections". The root is not strict, so
 * unknown elements are skipped, and each part is optional, so a missing one leaves its collection
 * empty.
 */
package com.belnodex.platform.model.dto.ui;

import com.belnodex.platform.model.dto.BaseDto;
import com.belnodex.platform.model.dto.EntryGroupDto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * Object corresponding to the app UI file: style values overriding the defaults, and per group and
 * per section values
 */
@Root(name = "ui", strict = false)
public class StyleDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    @ElementMap(name = "values", entry = "value", key = "key", attribute = true, required = false)
    private Map<String, String> values = new LinkedHashMap<>();

    @ElementList(name = "groups", entry = "group", required = false)
    private List<EntryGroupDto> groupEntries = new ArrayList<>();

    @ElementList(name = "sections", entry = "section", required = false)
    private List<EntryGroupDto> sectionEntries = new ArrayList<>();

    /**
     * Returns the live map rather than a copy, so any change made through it changes this object.
     */
    public Map<String, String> getValues() {
        return values;
    }

    public List<EntryGroupDto> getGroupEntries() {
        return groupEntries;
    }

    public List<EntryGroupDto> getSectionEntries() {
        return sectionEntries;
    }
}
