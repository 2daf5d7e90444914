/*
 * Maps the visibility settings of a UX entry from the XML config. It holds phone and tablet flags
 * and a scope mode, all optional elements named after their fields. Missing flags read as false
 * and a missing mode reads as null.
 */
package com.belnodex.platform.model.dto.ux;

import com.belnodex.platform.conf.ConfigTypes;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * Visibility settings of a UX entry inside the config
 */
public class UxEntryVisibilityDto implements Serializable {

    @Element(required = false)
    private boolean visibleOnPhone;

    @Element(required = false)
    private boolean visibleOnTablet;

    @Element(required = false)
    private ConfigTypes.Scope mode;

    /**
     * Default empty constructor
     */
    public UxEntryVisibilityDto() {
    }


    public boolean getVisibleOnPhone() {
        return visibleOnPhone;
    }

    public boolean getVisibleOnTablet() {
        return visibleOnTablet;
    }

    public ConfigTypes.Scope getMode() {
        return mode;
    }
}
