/*
 * Holds the entries read from the "bar" and "drawer" elements of the UX navigation, each child
 * "entry" becoming a UxNavigationBarEntryDto. Both lists start empty and stay empty when their
 * element is absent, and the getters hand back these same lists.
 */
package com.belnodex.platform.model.dto.ux;

import com.belnodex.platform.model.dto.BaseDto;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * Object corresponding to the <navigation> of the app UX: the navigation bar and drawer entries
 */
public class UxNavigationDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    @ElementList(name = "bar", entry = "entry", required = false)
    private List<UxNavigationBarEntryDto> barEntries = new ArrayList<>();

    @ElementList(name = "drawer", entry = "entry", required = false)
    private List<UxNavigationBarEntryDto> drawerEntries = new ArrayList<>();

    public List<UxNavigationBarEntryDto> getBarEntries() {
        return barEntries;
    }

    public List<UxNavigationBarEntryDto> getDrawerEntries() {
        return drawerEntries;
    }
}
