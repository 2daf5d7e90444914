/*
 * Gathers the shared configuration types: enums for page kinds, start mode, scope, orientation,
 * device and error kinds, plus static holders for values that are set at runtime.
 */
package com.belnodex.platform.conf;

public final class ConfigTypes {
    public enum PageType {
        template_cover,
        template_basic,
        pdf,
        webview,
        template_precompiled,
        native_view,
    }

    public enum StartMode {
        opening
    }

    public abstract static class Labels {
        /**
         * A global that stays null until something assigns it.
         */
        public static String url;
    }

    public abstract static class Flags {
        /**
         * Defaults to false until assigned.
         */
        public static boolean debugEnabled;
    }

    public abstract static class Limits {
        /**
         * Defaults to 0 until assigned.
         */
        public static int offlineWithoutCache;
    }

    public enum Scope {
        root,
        other,
        all
    }

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    public abstract static class Folders {
        public enum FolderName {
            /**
             * Each path is a suffix beginning with a slash; the staging folders nest under
             * "/staging", and the base name has a null path.
             */
            FOLDER_APP_BASE_NAME(null), FOLDER_STAGING("/staging"), FOLDER_STAGING_DOWNLOAD("/staging/download"),
            FOLDER_STAGING_VALIDATION("/staging/validation"), FOLDER_STAGING_TEMPLATE("/staging/template"), FOLDER_STAGING_PRE_PRODUCTION("/staging/preproduction"),
            FOLDER_PRODUCTION("/production"), FOLDER_ARCHIVE("/archive");

            private String path;

            private FolderName(String path) {
                this.path = path;
            }

            public String getPath() {
                return path;
            }
        }
    }

    public enum DeviceType {
        tablet,
        smartphone
    }

    public enum ErrorType {
        GENERIC,
        VALIDATION
    }

}
