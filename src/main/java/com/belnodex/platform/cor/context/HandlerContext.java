/*
 * Holds state shared by a chain of handlers during a run: an execution listener, a section and a
 * page. Handlers read the listener here to report failures.
 */
package com.belnodex.platform.cor.context;

import com.belnodex.platform.cor.chain.ChainNode.ExecutionListener;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;

public class HandlerContext {

    /**
     * Handlers call onError on this value with no null check, so it must be set before any handler
     * can fail.
     */
    public ExecutionListener getListener() {
        return listener;
    }

    public void setListener(ExecutionListener listener) {
        this.listener = listener;
    }


    public void setSection(SectionDto section) {
        this.section = section;
    }

    public void setPage(PageDto page) {
        this.page = page;
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Field:
    //
    /////////////////////////////////////////////////////////////////////
    private ExecutionListener listener;
    private SectionDto section;
    private PageDto page;
}
