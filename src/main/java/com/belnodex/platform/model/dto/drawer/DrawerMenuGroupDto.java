package com.belnodex.platform.model.dto.drawer;

import com.belnodex.platform.model.dto.BaseDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents the data structure for a drawer-menu group
 */
public class DrawerMenuGroupDto extends BaseDto implements IDrawerMenu, Serializable {

    private String title;
    private String url;
    /**
     * Starts as an empty list, so a new group never returns null children; callers add entries
     * through the returned list.
     */
    private List<IDrawerMenu> children = new ArrayList<>();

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

    /**
     * Get children
     *
     * @return List of children
     */
    public List<IDrawerMenu> getChildren() {
        // Returns the live list rather than a copy, so changes made by the caller alter this
        // group.
        return children;
    }

    @Override
    public boolean isGroup() {
        // A group always reports true here and false from isItem, so exactly one of the two holds.
        return true;
    }

    @Override
    public boolean isItem() {
        return false;
    }

}
