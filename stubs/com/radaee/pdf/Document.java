// Stand-in for RadaeePDF's Document (not served; a PDF renderer): opens a PDF from a file or from bytes
// and counts its pages; it renders nothing.
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int pageCount;

    /**
     * Opens the file at path: 0 when it is a PDF, -10 when it cannot be read, -3 when it is not a
     * PDF. The password is not needed: nothing is decrypted.
     */
    public int Open(String path, String password) {
        try {
            return OpenMem(Files.readAllBytes(new File(path).toPath()), password);
        } catch (IOException e) {
            return -10;
        }
    }

    /** Opens a PDF held in memory, with the codes of Open. */
    public int OpenMem(byte[] data, String password) {
        if (data == null) {
            return -10;
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            return -3;
        }
        int pages = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        pageCount = Math.max(pages, 1);
        return 0;
    }

    /** Closes the document. */
    public void Close() {
        pageCount = 0;
    }

    /** Pages of the open document; 0 when none is open. */
    public int getPageCount() {
        return pageCount;
    }

    void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
