package com.belnodex.platform.model.dto.structure.section;

import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Object corresponding to a <group> fragment inside <groups> in the config
 */
public class SectionGroupDto extends BaseDto implements Serializable {

    /**
     * Both the id and the group title are required; a group missing either fails to parse.
     */
    @Attribute(name="id")
    private String groupId;

    /**
     * Read as character data, so the title may hold markup without escaping.
     */
    @Element(data=true, name = "groupTitle")
    private String title;



    /**
     * Default empty constructor
     */
    public SectionGroupDto() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }
}
