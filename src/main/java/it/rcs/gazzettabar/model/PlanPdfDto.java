/*
 * Holds the PDF reference of a page; getUrl returns the text of the source attribute.
 */
package it.rcs.gazzettabar.model;

import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class PlanPdfDto extends BaseDto implements Serializable {

    @Attribute(name = "source")
    private String source;

    public PlanPdfDto() {
    }

    public String getUrl() {
        return source;
    }
}
