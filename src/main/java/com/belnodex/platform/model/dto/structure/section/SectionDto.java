/*
 * Maps a section element of the XML config through Simple XML. It carries an optional device, menu
 * flag, group, start and end values, type and CDATA title, plus a required id and a list of pages.
 * Getters only read the fields; getGroupId also supplies a fallback group.
 */
package com.belnodex.platform.model.dto.structure.section;

import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.model.dto.BaseDto;
import com.belnodex.platform.model.dto.structure.page.PageDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Object corresponding to a <section> fragment inside <sections> in the config
 */
public class SectionDto extends BaseDto implements Serializable {

    @Attribute(name = "device", required = false)
    private ConfigTypes.DeviceType device;

    @Attribute(name="id")
    private String sectionId;

    /**
     * When the attribute is absent, the primitive stays false, so the section is treated as not
     * shown on the menu.
     */
    @Attribute(name="showOnMenu", required=false)
    private boolean showOnMenu;

    @Attribute(name="groupId", required=false)
    private String groupId;

    /**
     * When the attribute is absent, this and endDate stay 0.
     */
    @Attribute(name="startDate", required=false)
    private long startDate;

    @Attribute(name="endDate", required=false)
    private long endDate;

    /**
     * This is null when the type attribute is missing.
     */
    @Attribute(name="type", required=false)
    private ConfigTypes.StartMode sectionType;

    @Element(data=true, name = "sectionTitle", required = false)
    private String title;

    /**
     * Not marked optional, so the pages element must be present; its list holds PageDto entries.
     */
    @ElementList(name="pages")
    private List<PageDto> pages = new ArrayList<>();

    /**
     * Default empty constructor
     */
    public SectionDto() {
    }

    public ConfigTypes.DeviceType getDevice() {
        return device;
    }

    public String getSectionId() {
        return sectionId;
    }

    public boolean getShowOnMenu() {
        return showOnMenu;
    }

    public String getGroupId() {
        // Sections without a groupId all report "DefaultGroup" and so end up in one shared group.
        return groupId != null ? groupId : "DefaultGroup";
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getTitle() {
        return title;
    }

    public List<PageDto> getPages() {
        return pages;
    }

    public ConfigTypes.StartMode getSectionType() {
        return sectionType;
    }

    @Override
    public String toString() {
        return this.getSectionId()+" - "+this.getTitle();
    }
}
