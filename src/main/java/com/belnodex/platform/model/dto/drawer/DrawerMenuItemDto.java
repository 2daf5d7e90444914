package com.belnodex.platform.model.dto.drawer;

import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;

/**
 * Class that represents the data structure for a drawer-menu item
 */
public class DrawerMenuItemDto extends BaseDto implements IDrawerMenu, Serializable {

    /**
     * Holds the same title and url pair as a group, but nothing nests under it.
     */
    private String title;
    private String url;

    /**
     * Get title
     *
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set title
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get url
     *
     * @return String
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set url
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean isGroup() {
        // An item always reports false here and true from isItem; unlike a group it holds no
        // children.
        return false;
    }

    @Override
    public boolean isItem() {
        return true;
    }
}
