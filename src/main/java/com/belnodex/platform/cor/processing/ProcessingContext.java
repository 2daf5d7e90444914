package com.belnodex.platform.cor.processing;

import com.belnodex.platform.model.dto.structure.section.SectionDto;

import java.io.Serializable;
import java.util.Arrays;

public class ProcessingContext implements Serializable{
    private SectionDto section;
    /**
     * Starts empty rather than null, so getFailedPageCount returns 0 before any failure is added.
     */
    private String[] failedPageIds = new String[0];
    private boolean cancelled = false;
    private boolean success = true;

    public SectionDto getSection() {
        return section;
    }

    public void setSection(SectionDto section) {
        this.section = section;
    }

    public void setFailedPageIds(String[] failedPageIds) {
        this.failedPageIds = failedPageIds;
    }

    public void addFailedPageId(final String pageId) {
        // Grows the array by one on every call, so adding n ids costs O(n²) copying in total.
        failedPageIds = Arrays.copyOf(failedPageIds, failedPageIds.length + 1);
        failedPageIds[failedPageIds.length - 1] = pageId;
    }

    public int getFailedPageCount() {
        return failedPageIds.length;
    }

    public void markSuccess(boolean success) {
        // Success only sticks at false: one failed report keeps isSuccess false for good.
        this.success = this.success && success;
    }

    public boolean isSuccess() {
        return success;
    }

}
