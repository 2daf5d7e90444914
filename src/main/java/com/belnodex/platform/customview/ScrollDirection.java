package com.belnodex.platform.customview;

/**
 * This enum represents a scrollable view scroll direction
 */
public enum ScrollDirection {
    /**
     * STOP is the no-movement value, alongside UP and DOWN.
     */
    STOP,
    UP,
    DOWN,
}
