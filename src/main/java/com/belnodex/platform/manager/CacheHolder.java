package com.belnodex.platform.manager;

import android.content.Context;

/**
 * The registry's network manager slot.
 */
public class CacheHolder {

    /**
     * The context is not kept. The object holds no state.
     */
    public CacheHolder(Context context) {
    }
}
