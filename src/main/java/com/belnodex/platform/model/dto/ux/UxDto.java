/*
 * Maps the app's UX XML root "ux" through Simple XML and keeps only its optional "navigation"
 * element, which is null when absent; unknown elements are ignored.
 */
package com.belnodex.platform.model.dto.ux;

import com.belnodex.platform.model.dto.BaseDto;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Object corresponding to the app UX file: its <navigation>
 */
@Root(name = "ux", strict = false)
public class UxDto extends BaseDto {

    private static final long serialVersionUID = 1L;

    @Element(name = "navigation", required = false)
    private UxNavigationDto navigation;

    public UxDto() {
    }

    public UxNavigationDto getNavigation() {
        return navigation;
    }
}
