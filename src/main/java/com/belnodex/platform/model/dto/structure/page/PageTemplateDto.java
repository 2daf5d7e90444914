package com.belnodex.platform.model.dto.structure.page;

import com.belnodex.platform.model.dto.BaseDto;

import org.simpleframework.xml.Attribute;

/**
 * Object corresponding to the <template> of a <page>: the template path and its hash, which is the
 * template file name (e.g. "home.xsl")
 */
public class PageTemplateDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    @Attribute(name = "path")
    private String path;

    /**
     * Both attributes are required. The hash also serves as the template's file name.
     */
    @Attribute(name = "hash")
    private String hash;

    public String getPath() {
        return path;
    }

    public String getHash() {
        return hash;
    }
}
