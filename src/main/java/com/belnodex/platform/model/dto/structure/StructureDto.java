/*
 * Parses the structure root into two lists, the menu's groups and the sections, each read from a
 * wrapper element with one entry per item; strict false lets unmapped content pass.
 */
package com.belnodex.platform.model.dto.structure;

import com.belnodex.platform.model.dto.BaseDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.model.dto.structure.section.SectionGroupDto;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Object corresponding to the structure file: the <groups> of the menu and the <sections>
 */
@Root(name = "structure", strict = false)
public class StructureDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * Optional, unlike sections, whose absence fails the parse.
     */
    @ElementList(name = "groups", entry = "group", required = false)
    private List<SectionGroupDto> groups = new ArrayList<>();

    /**
     * Required wrapper element; each section entry becomes one SectionDto in file order.
     */
    @ElementList(name = "sections", entry = "section")
    private List<SectionDto> sections = new ArrayList<>();

    public List<SectionGroupDto> getGroups() {
        return groups;
    }

    public List<SectionDto> getSections() {
        return sections;
    }
}
