package com.belnodex.platform;

import com.belnodex.platform.log.AppLog;

public class PathTranslator {

    /**
     * Created lazily by getInstance under the lock below; the class holds no other state.
     */
    private static PathTranslator instance;
    private static Object lock = new Object();

    private PathTranslator() {
    }

    public static PathTranslator getInstance() {

        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {

                    instance = new PathTranslator();
                }
            }
        }

        return instance;
    }

    public String translatePath(String baseResourceIdentifier)
    {
        // strip the pdeip:// scheme to get the lookup key
        String key = baseResourceIdentifier.replaceFirst("^pdeip?://", "");

        // When no index has been set, the null check sends control to the else branch, so the
        // stripped key is returned rather than failing.
        if (DocumentStore.getInstance().getIndex() != null && DocumentStore.getInstance().getIndex().getTranslations().containsKey(key)) {
            AppLog.logDebug("Utils", "translateSourcePath: " + DocumentStore.getInstance().getIndex().getTranslations().get(key)+" (key = "+key+") found");
            return DocumentStore.getInstance().getIndex().getTranslations().get(key);
        }
        else {
            AppLog.logDebug("Utils", "translateSourcePath: " +key + " (key = "+key+" not found)");
            return key;
        }
    }
}
