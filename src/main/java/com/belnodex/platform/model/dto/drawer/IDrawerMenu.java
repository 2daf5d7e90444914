package com.belnodex.platform.model.dto.drawer;

/**
 * Common type of drawer-menu groups and items
 */
public interface IDrawerMenu {

    /**
     * @return
     * True if is a group (collection of children)
     */
    boolean isGroup();

    /**
     * @return
     * True if is a item of the menu
     */
    boolean isItem();
}
