package com.belnodex.platform.model.dto.structure.page;

import com.belnodex.platform.model.dto.BaseDto;

import org.simpleframework.xml.Attribute;

/**
 * Object corresponding to the <resources> of a <page>: the path of the page resources
 */
public class PageResourcesDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * The path is required, so a <resources> element without it fails to parse.
     */
    @Attribute(name = "path")
    private String path;

    public String getPath() {
        return path;
    }
}
