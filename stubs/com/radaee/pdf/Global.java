// Stand-in for RadaeePDF's Global (not served; a PDF renderer): the reader's settings. Nothing is set up
// or checked at start: the stand-in reader draws plain pages.
package com.radaee.pdf;

import android.app.Activity;

public class Global {

    /** Reader settings the app sets; the plain pages do not use them. */
    public static int def_view;
    public static int render_mode;
    public static float zoomLevel;

    /** Starts the library. */
    public static void a(Activity activity) {
    }

    /** Removes the library's temporary files; the stand-in makes none. */
    public static void RemoveTmp() {
    }
}
