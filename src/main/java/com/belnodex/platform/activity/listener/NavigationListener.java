package com.belnodex.platform.activity.listener;

/**
 * Navigation requests that pages, dialogs and managers send to the activity showing the sections.
 */
public interface NavigationListener {

    void goBack();

    /**
     * @param index position of the section in the current structure
     */
    void navigateToSection(int index);

    void onRetry();

    /**
     * Opens the first section of the relative structure stored or served under this route id.
     */
    void processRelative(String routeId);

    /**
     * The name is a section id, as NavigationManager passes one.
     */
    void openSectionByName(String name);
}
