/*
 * Root of a Simple XML plan document: the Plan element maps its Publication and Edition children
 * onto the two annotated fields.
 */
package it.rcs.gazzettabar.model;

import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Plan")
public class PlanDto extends BaseDto implements Serializable {

    @Element(name = "Publication")
    private PlanPublicationDto publication;
    @Element(name = "Edition")
    private PlanEditionDto edition;
    /**
     * Has no XML annotation, so its value comes only from setVersion.
     */
    private String version;

    public PlanDto() { }

    public PlanPublicationDto getPublication() {
        return publication;
    }

    public PlanEditionDto getEdition() {
        return edition;
    }

    public void setVersion(String version) { this.version = version; }

    public String getVersion() {
        return version;
    }

}
