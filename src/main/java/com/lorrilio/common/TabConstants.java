package com.lorrilio.common;

/**
 * Tab defaults of the tabbed screens.
 */
public final class TabConstants {

    /** The tag of the tab a search shows first: the Songs tab (its title, R.string.Songs). */
    public static final String DEFAULT_TAB = "Songs";

    private TabConstants() {
    }
}
