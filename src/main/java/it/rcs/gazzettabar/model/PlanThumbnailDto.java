package it.rcs.gazzettabar.model;

import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

/**
 * Thumbnail image of a page or an edition: its source URL and, when known, its size in pixels as
 * the raw attribute text (empty or absent when the plan gives none).
 */
public class PlanThumbnailDto extends BaseDto implements Serializable {

    /**
     * Required: parsing fails for a thumbnail without a source attribute.
     */
    @Attribute(name = "source")
    private String url;

    /**
     * Width and height are kept as text, so whoever needs a number must handle empty or absent
     * values.
     */
    @Attribute(name = "width", required = false)
    private String width;

    @Attribute(name = "height", required = false)
    private String height;

    public PlanThumbnailDto() {
    }

    public String getUrl() {
        return url;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
