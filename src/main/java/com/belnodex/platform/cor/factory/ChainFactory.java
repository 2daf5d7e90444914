/*
 * Builds the task that fetches a page by choosing a set of steps from the page type. Each step is
 * a three-handler chain: a cache reader, then a DownloadFileHandler, then a CachedResponseHandler.
 * The step also carries a ChainMessage whose headers hold the URL to fetch, and it is wrapped in a
 * ChainLink. The steps are collected in order into a PageTask, which runs them. Content and
 * resource URLs pass through PathTranslator, while the template URL is built from the
 * "templatesFolder" translation of DocumentStore. Basic and cover template pages get two or three
 * steps, and PDF and precompiled pages get one.
 */
package com.belnodex.platform.cor.factory;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.PathTranslator;
import com.belnodex.platform.conf.ConfigTypes.PageType;
import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainLink;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.chain.cache.PageCacheReader;
import com.belnodex.platform.cor.chain.cache.ResourcesCacheReader;
import com.belnodex.platform.cor.chain.cache.TemplateCacheReader;
import com.belnodex.platform.cor.download.DownloadFileHandler;
import com.belnodex.platform.cor.handler.CachedResponseHandler;
import com.belnodex.platform.cor.task.PageTask;
import com.belnodex.platform.file2.FileUtils;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ChainFactory {

    /**
     * Any page type other than the four compared here leaves task null, and null is returned. A
     * null type is one of these, since each branch compares with ==. Callers must therefore handle
     * a null result.
     */
    public static PageTask<ChainMessage> buildChain(final SectionDto section, final PageDto page) {
        final PageType type = page.getPageType();
        PageTask<ChainMessage> task = null;

        if (PageType.template_basic == type || PageType.template_cover == type) {
            task = buildDefaultChain(section, page);
        }else if (PageType.pdf == type) {
            // The PDF branch builds its one-step list inline instead of through a helper, so the
            // task holds only the PDF step.
            final List<ChainLink<ChainMessage>> commands = new ArrayList<>();
            commands.add(buildPdfChain(section, page));
            task = new PageTask<>(section, page, commands);
        } else if (PageType.template_precompiled == type) {
            task = buildPrecompiledChain(section, page);
        }


        return task;
    }

    /**
     * The list order is the order in which PageTask runs the steps. With resources, the list is
     * content, resources, template, which is three steps. Without resources, it is basic,
     * template, which is two steps. The count matters because PageTask compares its
     * already-downloaded reports against the list size.
     */
    private static PageTask<ChainMessage> buildDefaultChain(final SectionDto section, final PageDto page) {
        final List<ChainLink<ChainMessage>> commands = new ArrayList<>();

        // A non-null resources entry splits content and resources into separate steps. Without
        // one, a single basic step fetches the content path.
        if (page.getResources() != null) {
            commands.add(buildContentStep(section, page));
            commands.add(buildResourcesStep(section, page));
        }else {
            commands.add(buildBasicStep(section, page));
        }

        commands.add(buildTemplateStep(section, page));
        return new PageTask<>(section, page, commands);
    }

    private static PageTask<ChainMessage> buildPrecompiledChain(final SectionDto section, final PageDto page) {
        final List<ChainLink<ChainMessage>> commands = new ArrayList<>();
        commands.add(buildPrecompiledStep(section, page));
        return new PageTask<>(section, page, commands);
    }

    /**
     * Uses the same wiring and URL as buildContentStep: a PageCacheReader over the page content
     * path.
     */
    private static ChainLink<ChainMessage> buildPdfChain(final SectionDto section, final PageDto page) {
        final ChainHandler<ChainMessage, ChainMessage> cacheReader = new PageCacheReader(section, page);
        final ChainHandler<ChainMessage, ChainMessage> downloader = new DownloadFileHandler(1);
        final ChainHandler<ChainMessage, ChainMessage> cachedResponse = new CachedResponseHandler();

        // Only the head handler is given to ChainLink, so the downloader and the response handler
        // are reached only through these setNext links. Dropping one of these calls cuts the chain
        // short.
        cacheReader.setNext(downloader);
        downloader.setNext(cachedResponse);

        final RequestOptions options = new RequestOptions();
        // The URL comes from the page content path, so page.getContent() must be non-null for this
        // step to be built.
        options.setUrl(PathTranslator.getInstance().translatePath(page.getContent().getPath()));
        final ChainMessage message = new ChainMessage();
        message.setHeaders(options);
        return new ChainLink<>(message, cacheReader);
    }

    /**
     * Identical to buildPrecompiledStep. It differs from the content step only in using
     * ResourcesCacheReader while still downloading the content path.
     */
    private static ChainLink<ChainMessage> buildBasicStep(final SectionDto section, final PageDto page) {
        final ChainHandler<ChainMessage, ChainMessage> cacheReader = new ResourcesCacheReader(section, page);
        final ChainHandler<ChainMessage, ChainMessage> downloader = new DownloadFileHandler(1);
        final ChainHandler<ChainMessage, ChainMessage> cachedResponse = new CachedResponseHandler();

        cacheReader.setNext(downloader);
        downloader.setNext(cachedResponse);

        final RequestOptions options = new RequestOptions();
        options.setUrl(PathTranslator.getInstance().translatePath(page.getContent().getPath()));
        final ChainMessage message = new ChainMessage();
        message.setHeaders(options);
        return new ChainLink<>(message, cacheReader);
    }

    /**
     * Same handlers and content-path URL as buildBasicStep.
     */
    private static ChainLink<ChainMessage> buildPrecompiledStep(final SectionDto section, final PageDto page) {
        final ChainHandler<ChainMessage, ChainMessage> cacheReader = new ResourcesCacheReader(section, page);
        final ChainHandler<ChainMessage, ChainMessage> downloader = new DownloadFileHandler(1);
        final ChainHandler<ChainMessage, ChainMessage> cachedResponse = new CachedResponseHandler();

        cacheReader.setNext(downloader);
        downloader.setNext(cachedResponse);

        final RequestOptions options = new RequestOptions();
        options.setUrl(PathTranslator.getInstance().translatePath(page.getContent().getPath()));
        final ChainMessage message = new ChainMessage();
        message.setHeaders(options);
        return new ChainLink<>(message, cacheReader);
    }

    /**
     * Reads the page cache with PageCacheReader, then downloads the page content path.
     */
    private static ChainLink<ChainMessage> buildContentStep(final SectionDto section, final PageDto page) {
        final ChainHandler<ChainMessage, ChainMessage> cacheReader = new PageCacheReader(section, page);
        final ChainHandler<ChainMessage, ChainMessage> downloader = new DownloadFileHandler(1);
        final ChainHandler<ChainMessage, ChainMessage> cachedResponse = new CachedResponseHandler();

        cacheReader.setNext(downloader);
        downloader.setNext(cachedResponse);

        final RequestOptions options  = new RequestOptions();
        options.setUrl(PathTranslator.getInstance().translatePath(page.getContent().getPath()));
        final ChainMessage message = new ChainMessage();
        message.setHeaders(options);


        return new ChainLink<ChainMessage>(message, cacheReader);
    }

    /**
     * This is the only step whose URL comes from the resources path rather than the content path.
     * The reader is typed as ResourcesCacheReader here, but it is linked with setNext like the
     * other readers.
     */
    private static ChainLink<ChainMessage> buildResourcesStep(final SectionDto section, final PageDto page) {
        final ResourcesCacheReader cacheReader = new ResourcesCacheReader(section, page);
        final ChainHandler<ChainMessage, ChainMessage> downloader = new DownloadFileHandler(1);
        final ChainHandler<ChainMessage, ChainMessage> cachedResponse = new CachedResponseHandler();

        cacheReader.setNext(downloader);
        downloader.setNext(cachedResponse);

        final RequestOptions options = new RequestOptions();
        // getResources() is non-null here, because buildDefaultChain calls this method only after
        // checking it.
        options.setUrl(PathTranslator.getInstance().translatePath(page.getResources().getPath()));
        final ChainMessage message = new ChainMessage();
        message.setHeaders(options);

        return new ChainLink<>(message, cacheReader);
    }

    /**
     * TemplateCacheReader takes only the page, so section goes unused in this step.
     */
    private static ChainLink<ChainMessage> buildTemplateStep(final SectionDto section, final PageDto page) {
        final ChainHandler<ChainMessage, ChainMessage> cacheReader = new TemplateCacheReader(page);
        final ChainHandler<ChainMessage, ChainMessage> downloader = new DownloadFileHandler(1);
        final ChainHandler<ChainMessage, ChainMessage> cachedResponse = new CachedResponseHandler();

        cacheReader.setNext(downloader);
        downloader.setNext(cachedResponse);

        // A trailing slash is added when it is missing. For example, a folder of "tpl" becomes
        // "tpl/", and if getFileName returns "x", the URL is "tpl/x". Unlike the other steps, this
        // URL is not passed through PathTranslator.
        String parent = DocumentStore.getInstance().getTranslation("templatesFolder");
        if (!parent.endsWith("/")) {
            parent = parent.concat("/");
        }
        final RequestOptions options = new RequestOptions();
        options.setUrl(parent.concat(FileUtils.getFileName(page.getTemplate().getPath(), true)));

        final ChainMessage message = new ChainMessage();
        message.setHeaders(options);

        return new ChainLink<>(message, cacheReader);
    }
}
