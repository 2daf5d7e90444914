package com.belnodex.platform.manager;

import android.content.Context;

/**
 * The registry's network manager slot; it keeps the context it is built with.
 */
public class CacheHolder {

    private Context context;

    public CacheHolder(Context context) {
        this.context = context;
    }
}
