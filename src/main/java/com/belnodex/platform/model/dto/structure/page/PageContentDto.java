package com.belnodex.platform.model.dto.structure.page;

import com.belnodex.platform.model.dto.BaseDto;

import org.simpleframework.xml.Attribute;

/**
 * Object corresponding to the <content> of a <page>: the path of the page data, an optional local
 * file name and the mark given to the fetched content
 */
public class PageContentDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * The path is required. fileName and mark are optional and null when absent.
     */
    @Attribute(name = "path")
    private String path;

    @Attribute(name = "fileName", required = false)
    private String fileName;

    @Attribute(name = "mark", required = false)
    private String mark;

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMark() {
        return mark;
    }
}
