/*
 * Maps a page element of the XML config through Simple XML annotations. The id and type attributes
 * and the content element are required; pageTitle, resources and template may be absent and then
 * stay null. Fields are only read through getters.
 */
package com.belnodex.platform.model.dto.structure.page;

import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Object corresponding to a <page> fragment inside the config
 */
public class PageDto extends BaseDto implements Serializable {

    @Attribute(name = "id")
    private String pageId;

    @Attribute(name="type")
    private ConfigTypes.PageType pageType;

    /**
     * data=true means the title is written and read as a CDATA section.
     */
    @Element(data=true, name = "pageTitle", required = false)
    private String title;

    @Element(name="content")
    private PageContentDto content;

    @Element(name = "resources", required = false)
    private PageResourcesDto resources;

    @Element(name = "template", required = false)
    private PageTemplateDto template;


    /**
     * Default empty constructor
     */
    public PageDto() {
    }

    public String getPageId() {
        return pageId;
    }

    public ConfigTypes.PageType getPageType() {
        return pageType;
    }

    public String getTitle() {
        return title;
    }

    public PageContentDto getContent() {
        return content;
    }

    public PageResourcesDto getResources() {
        return resources;
    }

    public PageTemplateDto getTemplate() {
        return template;
    }

    @Override
    public String toString() {
        // If pageTitle is absent, the title part prints as "null", for example "home - null".
        return this.getPageId()+" - "+this.getTitle();
    }
}
