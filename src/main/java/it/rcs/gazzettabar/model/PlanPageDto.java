/*
 * One page of a plan edition, read by Simple XML from a color attribute plus Pdf and Thumbnail
 * child elements, all three required by the annotations' default setting.
 */
package it.rcs.gazzettabar.model;

import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class PlanPageDto extends BaseDto implements Serializable {

    @Attribute(name = "color")
    private String color;

    @Element(name = "Pdf")
    private PlanPdfDto pdf;

    @Element(name = "Thumbnail")
    private PlanThumbnailDto thumbnail;

    public PlanPageDto() {
    }

    public String getColor() {
        return color;
    }

    public PlanPdfDto getPdf() {
        return pdf;
    }

    public PlanThumbnailDto getThumbnail() {
        return thumbnail;
    }

}
