// Stand-in for RadaeePDF's multi-file document a_2 (not served; a PDF renderer): one document made of
// several files, a page each. Scrambled files (as the app's cache keeps them) are only checked to be
// there; plain ones must be PDFs.
package com.radaee.pdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class a_2 extends Document {

    public a_2(String[] paths, String password, boolean scrambled) throws IOException {
        for (String path : paths) {
            if (!new File(path).canRead()) {
                throw new FileNotFoundException(path);
            }
            if (!scrambled && Open(path, password) != 0) {
                throw new IOException("not a PDF: " + path);
            }
        }
        setPageCount(paths.length);
    }
}
