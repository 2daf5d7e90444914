package com.belnodex.platform.model.dto.ux;

import com.belnodex.platform.model.dto.BaseDto;

import org.simpleframework.xml.Attribute;

/**
 * Object corresponding to an <entry> of the navigation bar or drawer in the app UX
 */
public class UxNavigationBarEntryDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    /**
     * Optional: stays null when the entry element has no iconUrl attribute.
     */
    @Attribute(name = "iconUrl", required = false)
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }
}
