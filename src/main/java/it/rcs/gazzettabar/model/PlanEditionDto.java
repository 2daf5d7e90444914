/*
 * Edition section of a plan: Simple XML fills the numberOfPages attribute, a Thumbnail element and
 * a Pages list of page entries.
 */
package it.rcs.gazzettabar.model;

import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class PlanEditionDto extends BaseDto implements Serializable {

    /**
     * Kept as the raw attribute text; it is never converted to a number.
     */
    @Attribute(name = "numberOfPages")
    private String pageCount;

    @Element(name = "Thumbnail")
    private PlanThumbnailDto thumbnail;

    /**
     * Starts empty, so getPages returns a list even before parsing, and the getter hands out this
     * same list.
     */
    @ElementList(name = "Pages")
    private List<PlanPageDto> pages = new ArrayList<PlanPageDto>();

    public PlanEditionDto() {
    }

    public String getPageCount() {
        return pageCount;
    }

    public PlanThumbnailDto getThumbnail() {
        return thumbnail;
    }

    public List<PlanPageDto> getPages() {
        return pages;
    }

}
