/*
 * Runs a page's ChainLink steps in list order with one shared HandlerContext, then decides the
 * outcome and any follow-up source chains. The class is also an ExecutionListener.
 * onFileAlreadyDownloaded counts skipped downloads, and onError sets cancelled and reports
 * failure, so both feed the decision made after the loop. setContext and setListener are meant to
 * be called before run. setCacheEnabled gates the PDF source step that runs on success within the
 * section's schedule.
 */
package com.belnodex.platform.cor.task;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.conf.ConfigTypes.ErrorType;
import com.belnodex.platform.conf.ConfigTypes.PageType;
import com.belnodex.platform.cor.chain.ChainLink;
import com.belnodex.platform.cor.chain.ChainNode;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.cor.factory.PageChainBuilder;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.util.SectionUtils;

import java.util.List;

public class PageTask<I> implements ChainNode.ExecutionListener, Runnable {

    public interface PageTaskListener {
        void onFailure(SectionDto section, PageDto page, ProcessingError error);

        void onComplete(SectionDto section, PageDto page, boolean success);
    }

    private List<ChainLink<I>> commands;
    private HandlerContext context;

    private PageDto page;
    private SectionDto section;
    private boolean cancelled = false;
    /**
     * This is the number of already-downloaded reports. After the loop it is compared with
     * commands.size().
     */
    private int downloadedCount;
    private PageTaskListener listener;
    /**
     * Stays false unless setCacheEnabled(true) is called, and while false buildPdfSource is never
     * run.
     */
    private boolean cacheEnabled;

    public PageTask(final SectionDto section, final PageDto page, final List<ChainLink<I>> commands) {
        this.commands = commands;
        this.page = page;
        this.section = section;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public SectionDto getSection() {
        return this.section;
    }

    public PageDto getPage() {
        return page;
    }

    /**
     * The same context is passed to every command and to the file and PDF source chains, so it
     * must be set before run.
     */
    public void setContext(HandlerContext context) {
        this.context =  context;
    }



    @Override
    public void run() {
        try {
            int len = commands.size();
            // cancelled is checked before each command. An onError during a step therefore stops
            // the later steps, but the step already running is not interrupted by this loop.
            for (int i = 0; i < len && !cancelled; i++) {
                commands.get(i).execute(context);
            }



            if (!cancelled) {
                // success is false only when every file was already downloaded and the page is not precompiled
                final boolean success;
                // For example, with three commands and two 304 reports, 2 < 3, so at least one
                // file was newly fetched. Three reports make the count equal to the size, which
                // falls to the else branch.
                if (downloadedCount < commands.size()) {
                    if (PageType.template_basic == page.getPageType() || PageType.template_cover == page.getPageType()) {
                        // Only basic and cover template pages rebuild their file source here. PDF
                        // and precompiled pages with a new download just take success as true.
                        PageChainBuilder.buildFileSource(section, page).execute(context);
                        success = true;
                    } else {
                        success = true;
                    }
                } else {
                    if (PageType.template_precompiled == page.getPageType()) {
                        success = true;
                    } else {

                        success = false;
                    }
                }



                final DocumentStore store = DocumentStore.getInstance();
                final long now = store.now();
                // The schedule check uses the DocumentStore clock, not the system clock.
                boolean schedulingActive = SectionUtils.isWithinSchedule(section, now);

                if (schedulingActive && success && cacheEnabled) {
                    PageChainBuilder.buildPdfSource(section, page).execute(context);
                }

                // cancelled is read again here, after the file and PDF source chains have run.
                if (listener != null && !cancelled) {
                    listener.onComplete(section, page, success);
                }
            }
        } catch (RuntimeException e) {
            if (listener != null) {
                final ProcessingError error = new ProcessingError();
                error.setCause(e);
                error.setErrorType(ErrorType.GENERIC);
                listener.onFailure(section, page, error);
            }
        }
    }

    public void setListener(final PageTaskListener listener ) {
        this.listener = listener;
    }

    @Override
    public void onError(String handlerName, String commandMessage, Exception error) {

        AppLog.logDebug("TAG_COR_PROCESSING", "EXECUTION COMMAND " + handlerName+ " FAILED WITH ERROR MESSAGE "
                + (error != null ? error.getMessage() : ""));
        AppLog.logException("TAG_COR_PROCESSING", error);
        final ProcessingError processingError = new ProcessingError();
        processingError.setCause(error);
        processingError.setCommand(commandMessage);
        processingError.setErrorType(ErrorType.GENERIC);
        cancelled = true;
        listener.onFailure(section, page, processingError);
    }

    @Override
    public void onComplete(String handlerName) {
        AppLog.logDebug("TAG_COR_PROCESSING", "LAST COMMAND " + handlerName+ " FINISHED " +
                "COR EXECUTION SUCCESSFUL");
    }

    @Override
    public void onProgress(String handlerName, Object message) {
        AppLog.logDebug("TAG_COR_PROCESSING", "EXECUTION COMMAND " + handlerName + " SUCCEEDED "
                + message.toString());
    }

    @Override
    public void onFileAlreadyDownloaded(String handlerName, String filePath) {
        AppLog.logDebug("TAG_COR_PROCESSING", "EXECUTION COMMAND " + handlerName + " REPORTED FILE ALREADY " +
                "DOWNLOADED "+ filePath);
        // Each report adds one, whichever command sends it.
        ++downloadedCount;
    }
}
