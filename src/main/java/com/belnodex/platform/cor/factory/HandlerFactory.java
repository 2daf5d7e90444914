/*
 * Static entry points that build a page task chain for a section and page. PageChainBuilder is
 * used when a history entry is supplied, and ChainFactory otherwise.
 */
package com.belnodex.platform.cor.factory;

import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.task.PageTask;
import com.belnodex.platform.history.HistoryEntry;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;

public class HandlerFactory {

    public static PageTask<ChainMessage> create(SectionDto section, PageDto dto, HistoryEntry entry) {
        return PageChainBuilder.buildChain(section,dto,entry);
    }

    public static PageTask<ChainMessage> create(SectionDto section, PageDto dto) {
        return ChainFactory.buildChain(section,dto);
    }
}
