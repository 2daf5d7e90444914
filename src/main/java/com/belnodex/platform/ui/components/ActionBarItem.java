package com.belnodex.platform.ui.components;

/**
 * One entry of the RCSActionBar: its icon and how the bar shows it.
 */
public class ActionBarItem {

    /** Null when the entry has no icon of its own. */
    private Integer iconResource;
    /**
     * By default the icon is shown and the entry is not primary, until the setters change them.
     */
    private boolean iconVisible = true;
    private boolean primary;

    public ActionBarItem(Integer iconResource) {
        this.iconResource = iconResource;
    }

    public Integer getIconResource() {
        return iconResource;
    }

    public void setIconVisible(boolean iconVisible) {
        this.iconVisible = iconVisible;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }
}
