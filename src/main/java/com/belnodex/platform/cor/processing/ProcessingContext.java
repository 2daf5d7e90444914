package com.belnodex.platform.cor.processing;

import com.belnodex.platform.model.dto.structure.section.SectionDto;

import java.io.Serializable;
import java.util.Arrays;

public class ProcessingContext implements Serializable{
    private SectionDto section;
    /**
     * Starts empty rather than null, so getFileCount returns 0 before any file is added.
     */
    private String[] files = new String[0];
    private boolean cancelled = false;
    private boolean success = true;

    public SectionDto getSection() {
        return section;
    }

    public void setSection(SectionDto section) {
        this.section = section;
    }

    public void setFiles(String[] files) {
        this.files = files;
    }

    public void addFile(final String filePath) {
        // Grows the array by one on every call, so adding n files costs O(n²) copying in total.
        files = Arrays.copyOf(files, files.length + 1);
        files[files.length - 1] = filePath;
    }

    public int getFileCount() {
        return files.length;
    }

    public void markSuccess(boolean success) {
        // Success only sticks at false: one failed report keeps isSuccess false for good.
        this.success = this.success && success;
    }

    public boolean isSuccess() {
        return success;
    }

}
