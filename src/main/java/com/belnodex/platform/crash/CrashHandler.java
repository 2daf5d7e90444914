/*
 * Writes the stack trace of any uncaught exception to the crash log when debugging is on, then
 * hands the exception to the previous default handler so normal crash handling still happens.
 */
package com.belnodex.platform.crash;

import android.content.Context;
import android.util.Log;

import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.storage.CrashLogStorage;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context aBaseContext) {

        // Captures whichever handler is the default when this object is built; install this object
        // as the default only afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = aBaseContext;

    }

    public void uncaughtException(Thread aThread, Throwable aThrowable) {

        if(ConfigTypes.Flags.debugEnabled) {

            CrashLogStorage crashLogStorage = new CrashLogStorage(this.context);
            crashLogStorage.writeCrashLog(Log.getStackTraceString(aThrowable));

        }

        // Runs whether or not the log was written, so the usual crash behaviour is kept.
        defaultHandler.uncaughtException(aThread, aThrowable);

    }

}
