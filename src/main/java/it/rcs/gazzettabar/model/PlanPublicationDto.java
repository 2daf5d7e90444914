/*
 * Publication element of a plan with an optional name attribute; when the attribute is absent,
 * getName returns null.
 */
package it.rcs.gazzettabar.model;

import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

public class PlanPublicationDto extends BaseDto implements Serializable {

    @Attribute(name = "name", required = false)
    private String name;

    public PlanPublicationDto() {
    }

    public String getName() {
        return name;
    }
}
