// Stand-in for RadaeePDF's ReaderController (not served; a PDF renderer's page controller).
package com.radaee.reader;

public class ReaderController {

    /** Releases the controller; the stand-in holds nothing. */
    public void close() {
    }
}
