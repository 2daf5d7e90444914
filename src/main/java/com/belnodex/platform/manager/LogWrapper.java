/*
 * A thin layer over AppLog: configure sets FragmentManager debug logging, the global debug flag
 * and AppLog's tag filter, and the log methods map info to logDebug, warning to logError and error
 * to logException.
 */
package com.belnodex.platform.manager;

import android.app.FragmentManager;
import android.content.Context;

import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.log.AppLog;

public class LogWrapper {
    private Context context;

    public LogWrapper(Context context) {
        this.context = context;
    }

    /**
     * PUBLIC METHODS
     */

    public void setDebugEnabled(boolean enabled){
        // Sets AppLog.tagFilter to null, replacing any tag set earlier.
        this.configure(null, enabled);
    }

    public void configure(String tag, boolean enabled){
        FragmentManager.enableDebugLogging(enabled);
        ConfigTypes.Flags.debugEnabled = enabled;
        AppLog.tagFilter = tag;
    }

    public void logInfo(String tag, String message){
        AppLog.logDebug(tag, message);
    }

    public void logWarning(String tag, String message){
        AppLog.logError(tag, message);
    }

    public void logError(String tag, Throwable exception){
        AppLog.logException(tag, exception);
    }

    public void showToast(Context context, String message){
        AppLog.showShortToast(context, message);
    }

}
