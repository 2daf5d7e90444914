/*
 * Builds, for one page of a section, the handler chains that fetch, check and stage its files, and
 * the single-handler links that later transform or publish them. buildChain picks a plan from the
 * page type and wraps a list of ChainLink objects in a PageTask. Each link pairs a ChainMessage,
 * whose request options carry the URL to fetch, with the first handler of a chain wired through
 * setNext and setForwardTarget. Every fetch chain has the same shape: a cache reader, download,
 * not-modified check, write, validation copy, mark, then a forwarding handler whose forward target
 * leads to a cache writer plus a copy or move, and whose next leads through a delete handler back
 * to the reader. buildFileSource and buildPdfSource are called separately and build links over
 * files the fetch chains place in pre-production storage. All methods are static and keep no
 * state, and each call creates its own StagingStorage from the application context.
 */
package com.belnodex.platform.cor.factory;

import com.belnodex.platform.cor.chain.cache.PageCacheReader;
import com.belnodex.platform.cor.chain.cache.PageCacheWriter;
import com.belnodex.platform.cor.chain.cache.ResourcesCacheReader;
import com.belnodex.platform.cor.chain.cache.ResourcesCacheWriter;
import com.belnodex.platform.cor.chain.cache.TemplateCacheReader;
import com.belnodex.platform.cor.chain.cache.TemplateCacheWriter;
import com.belnodex.platform.cor.chain.xslt.XsltHandler;
import com.belnodex.platform.cor.handler.ForwardingHandler;
import com.belnodex.platform.cor.handler.NotModifiedHandler;
import com.belnodex.platform.cor.download.DownloadFileHandler;
import com.belnodex.platform.cor.file.CopyFileHandler;
import com.belnodex.platform.cor.file.DeleteFileHandler;
import com.belnodex.platform.cor.file.ReplaceFileHandler;
import com.belnodex.platform.cor.file.WriteBytesHandler;
import com.belnodex.platform.cor.task.PageTask;
import com.belnodex.platform.cor.label.MarkHandler;
import com.belnodex.platform.cor.transfer.MoveFileHandler;
import com.belnodex.platform.cor.chain.ChainLink;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.PathTranslator;
import com.belnodex.platform.file2.FileUtils;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;
import com.belnodex.platform.history.HistoryEntry;
import com.belnodex.platform.storage.CrashLogStorage;
import com.belnodex.platform.storage.ProductionStorage;
import com.belnodex.platform.storage.StagingStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Constructeur des différentes chaines de traitement
 * <p>
 * Voir les constantes de {@link com.belnodex.platform.conf.ConfigTypes.PageType}
 */
public class PageChainBuilder {

    /**
     * @param section Object de type {@link SectionDto}
     * @param page    Object de type {@link PageDto}
     * @return résultat en {@link PageTask}
     */
    public static PageTask<ChainMessage> buildChain(SectionDto section, PageDto page, HistoryEntry entry) {
        // ret stays null for the two skipped section ids and for any page type not matched below,
        // so callers receive null instead of a task in those cases.
        PageTask<ChainMessage> ret = null;

        // The section id comparisons ignore case, so "SID_TESTLOGIN" is skipped too; a null
        // section id throws here before the page is examined.
        if (section.getSectionId().equalsIgnoreCase("sID_TestLogin")) {
            return ret;
        }

        if(section.getSectionId().equalsIgnoreCase("sID_creaAccount")) {
            return ret;
        }

        // Page types are enum constants compared with ==, so a null page type matches no branch
        // and the method returns null.
        final ConfigTypes.PageType pageType = page.getPageType();

        if (ConfigTypes.PageType.template_basic == pageType || ConfigTypes.PageType.template_cover == pageType) {
            // template_basic and template_cover share one plan, built by buildPageChain.
            ret = buildPageChain(section, page, entry);
        } else if (ConfigTypes.PageType.pdf == pageType) {
            // The PDF plan holds a single link, the PDF fetch chain, and no template chain.
            List<ChainLink<ChainMessage>> chain = new ArrayList<>();
            chain.add(buildPdfChain(section, page, entry));
            ret = new PageTask<ChainMessage>(section, page, chain);
        } else if (ConfigTypes.PageType.template_precompiled == pageType) {
            // Precompiled pages get only the fetch chain from buildRemoteFallbackChain, with no
            // template chain after it.
            ret = buildPrecompiledChain(section, page, entry);
        }
        return ret;
    }

    /**
     * Construction de la chaine si la page à besoin de template
     *
     * @param section Object de type {@link SectionDto}
     * @param page    Object de type {@link PageDto}
     * @return résultat en {@link PageTask}
     */
    private static PageTask<ChainMessage> buildPageChain(SectionDto section, PageDto page, HistoryEntry entry) {
        // Links are added in a fixed order and handed to PageTask as one list; the template chain
        // is always the last entry.
        List<ChainLink<ChainMessage>> links = new ArrayList<>();

        // A page with resources gets two fetch chains, content named by getPageFileName and
        // resources named by getPageDirName; a page without resources gets one fetch chain named
        // from its translated content path.
        if (page.getResources() != null) {
            links.add(buildContentChain(section, page, entry));
            links.add(buildResourcesChain(section, page, entry));
        } else {
            links.add(buildRemoteChain(section, page, entry));
        }

        // The template chain takes no history entry, since its writer is built from the section
        // and page only.
        links.add(buildTemplateChain(section, page));
        return new PageTask<ChainMessage>(section, page, links);
    }

    /**
     * Construction de chaine si la page n'a pas besoin de template
     *
     * @param section Object de type {@link SectionDto}
     * @param page    Object de type {@link PageDto}
     * @return résultat en {@link PageTask}
     */
    private static PageTask<ChainMessage> buildPrecompiledChain(SectionDto section, PageDto page, HistoryEntry entry) {
        List<ChainLink<ChainMessage>> links = new ArrayList<>();
        links.add(buildRemoteFallbackChain(section, page, entry));

        return new PageTask<ChainMessage>(section, page, links);
    }

    /**
     * Building the pdf chain, from the PageCacheReader to the PageCacheWriter
     *
     * @see com.belnodex.platform.cor.chain.cache.PageCacheWriter
     * @see com.belnodex.platform.cor.download.DownloadFileHandler
     */
    private static ChainLink<ChainMessage> buildPdfChain(SectionDto section, PageDto page, HistoryEntry entry) {
        // Initialize
        StagingStorage staging = new StagingStorage(BaseApplication.getInstance().getApplicationContext());

        // Create
        String fName = staging.getPageFileName(page);
        // One file name from getPageFileName serves the download, validation and pre-production
        // copies, so the three staged files of a page share that name in their separate areas.
        PageCacheReader ccr = new PageCacheReader(section, page);
        DownloadFileHandler dlfh = new DownloadFileHandler(1);
        NotModifiedHandler nmh = new NotModifiedHandler();
        // The write handler targets the download location, and the next copy handler duplicates
        // into the validation location.
        WriteBytesHandler wrbh = new WriteBytesHandler(staging.getDownloadFileIn(section, page, fName));
        CopyFileHandler cfh1 = new CopyFileHandler(staging.getValidationFileIn(section, page, fName));
        MarkHandler mh = new MarkHandler(page.getContent().getMark());
        ForwardingHandler fwh = new ForwardingHandler();
        DeleteFileHandler dfh = new DeleteFileHandler();
        PageCacheWriter pcw = new PageCacheWriter(section, page, entry);
        // The second copy handler targets the pre-production file; buildPdfSource later reads
        // getPreProductionFileIn for the same section and page, with the name taken from
        // CrashLogStorage instead.
        CopyFileHandler cfh2 = new CopyFileHandler(staging.getPreProductionFileIn(section, page, fName));

        // Init Chain
        ccr.setNext(dlfh);
        // Each setNext fixes the following handler: reader, download, not-modified check, write,
        // validation copy, mark, then forwarding.
        dlfh.setNext(nmh);
        nmh.setNext(wrbh);
        wrbh.setNext(cfh1);
        cfh1.setNext(mh);
        mh.setNext(fwh);
        // The forwarding handler has two successors: its forward target starts the branch that
        // ends with the pre-production copy, and its next is the delete handler.
        fwh.setForwardTarget(pcw);
        fwh.setNext(dfh);
        // Pointing the delete handler back at the reader closes a loop, so following next links
        // from the reader along this path never reaches a null end.
        dfh.setNext(ccr);
        // In this branch the pre-production copy comes after the cache writer and is the last
        // handler, with no next of its own.
        pcw.setNext(cfh2);

        RequestOptions options = new RequestOptions();
        // The url option is filled with the translated content path. The
        // PDF, content and remote chains all use page.getContent(), while the resources chain uses
        // page.getResources().
        options.setUrl(PathTranslator.getInstance().translatePath(page.getContent().getPath()));

        // The message carries only request options, with the fetch URL held in its headers field.
        ChainMessage cm = new ChainMessage();
        cm.setHeaders(options);
        // The link holds the reader as the head; the other handlers are reachable only through the
        // links set above.
        return new ChainLink<ChainMessage>(cm, ccr);
    }

    /**
     * Building the remote chain, from the ResourcesCacheReader to the ResourcesCacheWriter
     *
     * @see com.belnodex.platform.cor.chain.cache.ResourcesCacheWriter
     * @see com.belnodex.platform.cor.download.DownloadFileHandler
     */
    private static ChainLink<ChainMessage> buildRemoteChain(SectionDto section, PageDto page, HistoryEntry entry) {
        // Initialize
        StagingStorage staging = new StagingStorage(BaseApplication.getInstance().getApplicationContext());

        // Create
        String fName = FileUtils.getFileName(PathTranslator.getInstance().translatePath(page.getContent().getPath()), true);
        // Here the file name comes from the translated content path rather than getPageFileName,
        // and the reader and writer are the resources variants.
        ResourcesCacheReader rcr = new ResourcesCacheReader(section, page);
        DownloadFileHandler dlfh = new DownloadFileHandler(1);
        NotModifiedHandler nmh = new NotModifiedHandler();
        WriteBytesHandler wrbh = new WriteBytesHandler(staging.getDownloadFileIn(section, page, fName));
        CopyFileHandler cfh1 = new CopyFileHandler(staging.getValidationFileIn(section, page, fName));
        MarkHandler mh = new MarkHandler(page.getContent().getMark());
        ForwardingHandler fwh = new ForwardingHandler();
        DeleteFileHandler dfh = new DeleteFileHandler();
        ResourcesCacheWriter rcw = new ResourcesCacheWriter(section, page, entry);
        // The branch after the writer ends with a move into the page's whole pre-production
        // directory, the same directory buildPdfSource publishes for template pages.
        MoveFileHandler mfh = new MoveFileHandler(staging.getPreProductionDir(section, page), true);

        // Init Chain
        rcr.setNext(dlfh);
        dlfh.setNext(nmh);
        nmh.setNext(wrbh);
        wrbh.setNext(cfh1);
        cfh1.setNext(mh);
        mh.setNext(fwh);
        fwh.setForwardTarget(rcw);
        fwh.setNext(dfh);
        // As in every chain here, the delete handler loops back to the reader.
        dfh.setNext(rcr);
        rcw.setNext(mfh);

        RequestOptions options = new RequestOptions();
        // The URL is built from the content path even though the reader and writer are the
        // resources variants.
        options.setUrl(PathTranslator.getInstance().translatePath(page.getContent().getPath()));

        ChainMessage cm = new ChainMessage();
        cm.setHeaders(options);
        return new ChainLink<ChainMessage>(cm, rcr);
    }

    /**
     * Building the remote chain of a precompiled page, from the ResourcesCacheReader to the ResourcesCacheWriter
     *
     * @see com.belnodex.platform.cor.chain.cache.ResourcesCacheWriter
     * @see com.belnodex.platform.cor.download.DownloadFileHandler
     */
    private static ChainLink<ChainMessage> buildRemoteFallbackChain(SectionDto section, PageDto page, HistoryEntry entry) {
        // Initialize
        StagingStorage staging = new StagingStorage(BaseApplication.getInstance().getApplicationContext());

        // Create
        String fName = FileUtils.getFileName(PathTranslator.getInstance().translatePath(page.getContent().getPath()), true);
        // Handlers, targets and wiring match buildRemoteChain one for one; this method differs
        // only in being used for precompiled pages.
        ResourcesCacheReader rcr = new ResourcesCacheReader(section, page);
        DownloadFileHandler dlfh = new DownloadFileHandler(1);
        NotModifiedHandler nmh = new NotModifiedHandler();
        WriteBytesHandler wrbh = new WriteBytesHandler(staging.getDownloadFileIn(section, page, fName));
        CopyFileHandler cfh1 = new CopyFileHandler(staging.getValidationFileIn(section, page, fName));
        MarkHandler mh = new MarkHandler(page.getContent().getMark());
        ForwardingHandler fwh = new ForwardingHandler();
        DeleteFileHandler dfh = new DeleteFileHandler();
        ResourcesCacheWriter rcw = new ResourcesCacheWriter(section, page, entry);
        MoveFileHandler mfh = new MoveFileHandler(staging.getPreProductionDir(section, page), true);

        // Init Chain
        rcr.setNext(dlfh);
        dlfh.setNext(nmh);
        nmh.setNext(wrbh);
        wrbh.setNext(cfh1);
        cfh1.setNext(mh);
        mh.setNext(fwh);
        fwh.setForwardTarget(rcw);
        fwh.setNext(dfh);
        dfh.setNext(rcr);
        rcw.setNext(mfh);

        RequestOptions options = new RequestOptions();
        options.setUrl(PathTranslator.getInstance().translatePath(page.getContent().getPath()));

        ChainMessage cm = new ChainMessage();
        cm.setHeaders(options);
        return new ChainLink<ChainMessage>(cm, rcr);
    }

    /**
     * Building the page chain, from the PageCacheReader to the PageCacheWriter
     *
     * @see com.belnodex.platform.cor.chain.cache.PageCacheWriter
     * @see com.belnodex.platform.cor.download.DownloadFileHandler
     */
    private static ChainLink<ChainMessage> buildContentChain(SectionDto section, PageDto page, HistoryEntry entry) {
        // Initialize
        StagingStorage staging = new StagingStorage(BaseApplication.getInstance().getApplicationContext());

        // Create
        String fName = staging.getPageFileName(page);
        // Same handlers and wiring as buildPdfChain; the pre-production copy after the writer is
        // the stylesheet file buildFileSource later reads under the same getPageFileName name.
        PageCacheReader ccr = new PageCacheReader(section, page);
        DownloadFileHandler dlfh = new DownloadFileHandler(1);
        NotModifiedHandler nmh = new NotModifiedHandler();
        WriteBytesHandler wrbh = new WriteBytesHandler(staging.getDownloadFileIn(section, page, fName));
        CopyFileHandler cfh1 = new CopyFileHandler(staging.getValidationFileIn(section, page, fName));
        MarkHandler mh = new MarkHandler(page.getContent().getMark());
        ForwardingHandler fwh = new ForwardingHandler();
        DeleteFileHandler dfh = new DeleteFileHandler();
        PageCacheWriter pcw = new PageCacheWriter(section, page, entry);
        CopyFileHandler cfh2 = new CopyFileHandler(staging.getPreProductionFileIn(section, page, fName));

        // Init Chain
        ccr.setNext(dlfh);
        dlfh.setNext(nmh);
        nmh.setNext(wrbh);
        wrbh.setNext(cfh1);
        cfh1.setNext(mh);
        mh.setNext(fwh);
        fwh.setForwardTarget(pcw);
        fwh.setNext(dfh);
        // The delete handler again leads back to the reader, closing the loop.
        dfh.setNext(ccr);
        pcw.setNext(cfh2);

        RequestOptions options = new RequestOptions();
        options.setUrl(PathTranslator.getInstance().translatePath(page.getContent().getPath()));

        ChainMessage cm = new ChainMessage();
        cm.setHeaders(options);
        return new ChainLink<ChainMessage>(cm, ccr);
    }

    /**
     * Building the resources chain, from the ResourcesCacheReader to the ResourcesCacheWriter
     *
     * @see com.belnodex.platform.cor.chain.cache.ResourcesCacheWriter
     * @see com.belnodex.platform.cor.download.DownloadFileHandler
     */
    private static ChainLink<ChainMessage> buildResourcesChain(SectionDto section, PageDto page, HistoryEntry entry) {
        // Initialize
        StagingStorage staging = new StagingStorage(BaseApplication.getInstance().getApplicationContext());

        // Create
        String fName = staging.getPageDirName(page);
        // Files here are named with getPageDirName, while the content chain of the same page uses
        // getPageFileName.
        ResourcesCacheReader rcr = new ResourcesCacheReader(section, page);
        DownloadFileHandler dlfh = new DownloadFileHandler(1);
        NotModifiedHandler nmh = new NotModifiedHandler();
        WriteBytesHandler wrbh = new WriteBytesHandler(staging.getDownloadFileIn(section, page, fName));
        CopyFileHandler cfh1 = new CopyFileHandler(staging.getValidationFileIn(section, page, fName));
        // The mark comes from the page content, not from its resources, as in every other chain in
        // this class.
        MarkHandler mh = new MarkHandler(page.getContent().getMark());
        ForwardingHandler fwh = new ForwardingHandler();
        DeleteFileHandler dfh = new DeleteFileHandler();
        ResourcesCacheWriter rcw = new ResourcesCacheWriter(section, page, entry);
        // The branch after the writer moves into the pre-production directory instead of copying
        // one file, like the remote chain.
        MoveFileHandler mfh = new MoveFileHandler(staging.getPreProductionDir(section, page), true);

        // Init Chain
        rcr.setNext(dlfh);
        dlfh.setNext(nmh);
        nmh.setNext(wrbh);
        wrbh.setNext(cfh1);
        cfh1.setNext(mh);
        mh.setNext(fwh);
        fwh.setForwardTarget(rcw);
        fwh.setNext(dfh);
        dfh.setNext(rcr);
        rcw.setNext(mfh);

        RequestOptions options = new RequestOptions();
        // Only this chain reads its URL from the resources path.
        options.setUrl(PathTranslator.getInstance().translatePath(page.getResources().getPath()));

        ChainMessage cm = new ChainMessage();
        cm.setHeaders(options);
        return new ChainLink<ChainMessage>(cm, rcr);
    }

    /**
     * Build template chain, from the TemplateCacheReader to the TemplateCacheWriter
     *
     * @see com.belnodex.platform.cor.chain.cache.TemplateCacheReader
     * @see com.belnodex.platform.cor.chain.cache.TemplateCacheWriter
     */
    private static ChainLink<ChainMessage> buildTemplateChain(SectionDto section, PageDto page) {
        // Initialize
        StagingStorage staging = new StagingStorage(BaseApplication.getInstance().getApplicationContext());

        // Création des Handler
        String fName = FileUtils.getFileName(staging.getPageHash(page), true);
        // fName is the file-name part of the page hash; the download and validation files use it,
        // while the final copy uses getTemplateFile on the full hash.
        TemplateCacheReader tcr = new TemplateCacheReader(page);
        DownloadFileHandler dlfh = new DownloadFileHandler(1);
        NotModifiedHandler nmh = new NotModifiedHandler();
        // Template files live in storage keyed by file name only, with no section or page, so
        // pages sharing a template name share these files: FileUtils.writeBytes and copyFile rename
        // each one into place whole, so a page running beside another never reads one half-written.
        WriteBytesHandler wrbh = new WriteBytesHandler(staging.getDownloadFile(fName));
        CopyFileHandler cfh1 = new CopyFileHandler(staging.getValidationFile(fName));
        MarkHandler mh = new MarkHandler(page.getContent().getMark());
        ForwardingHandler fwh = new ForwardingHandler();
        DeleteFileHandler dfh = new DeleteFileHandler();
        // This writer takes no history entry, unlike the page and resources writers.
        TemplateCacheWriter tcw = new TemplateCacheWriter(section, page);
        CopyFileHandler cfh2 = new CopyFileHandler(staging.getTemplateFile(staging.getPageHash(page)));

        // Init Chain
        tcr.setNext(dlfh);
        dlfh.setNext(nmh);
        nmh.setNext(wrbh);
        wrbh.setNext(cfh1);
        cfh1.setNext(mh);
        mh.setNext(fwh);
        // The template file is in place before its cache record is written, so a page of the same
        // template answered 304 finds it.
        fwh.setForwardTarget(cfh2);
        fwh.setNext(dfh);
        dfh.setNext(tcr);
        // The template cache writer ends this branch and has no next set.
        cfh2.setNext(tcw);

        // The templatesFolder translation gives the URL base; a null translation would throw on
        // endsWith below.
        String templateFolder = DocumentStore.getInstance()
                .getTranslation("templatesFolder");

        // Adding the slash only when missing makes "tpl" and "tpl/" both become "tpl/", so the
        // base ends in exactly one slash.
        if (!templateFolder.endsWith("/")) {
            templateFolder = templateFolder.concat("/");
        }

        RequestOptions options = new RequestOptions();
        // Unlike the other chains, this URL is not passed through PathTranslator: it is the
        // template folder followed by the file-name part of the template path.
        options.setUrl(templateFolder.concat(FileUtils.getFileName(
                page.getTemplate().getPath(), true)));

        ChainMessage cm = new ChainMessage();
        cm.setHeaders(options);
        return new ChainLink<ChainMessage>(cm, tcr);
    }

    /**
     * ChainLink for send to the Xslt Handler
     */
    public static ChainLink<ChainMessage> buildFileSource(SectionDto section, PageDto page) {
        // Initialize
        StagingStorage staging = new StagingStorage(BaseApplication.getInstance().getApplicationContext());

        // The XML input is the pre-production HTML file, handed over as the message's cache file
        // rather than through request options.
        File xml = staging.getPreProductionHtmlFile(section, page);
        // The stylesheet is the pre-production file that the content chain's final copy writes,
        // found with the same getPageFileName name.
        File xsl = staging.getPreProductionFileIn(section, page, staging.getPageFileName(page));
        // The output path equals the target of the template chain's final copy, getTemplateFile of
        // the page hash.
        File out = staging.getTemplateFile(staging.getPageHash(page));

        XsltHandler xh = new XsltHandler(xsl, out);

        ChainMessage cm = new ChainMessage();
        cm.setCacheFile(xml);
        // This link has one handler and no loop, unlike the fetch chains.
        return new ChainLink<ChainMessage>(cm, xh);
    }

    /**
     * ChainLink vers le ReplaceFileHandler selon le type de page
     */
    public static ChainLink<ChainMessage> buildPdfSource(SectionDto section, PageDto page) {
        // Initialize
        StagingStorage staging = new StagingStorage(BaseApplication.getInstance().getApplicationContext());
        // CrashLogStorage is built only in the PDF branch, to get the file name.
        ProductionStorage production = new ProductionStorage(BaseApplication.getInstance().getApplicationContext());

        // Create
        ChainLink<ChainMessage> ret = null;
        // All three template types publish the whole pre-production directory; any type other than
        // these and pdf leaves ret null.
        if (ConfigTypes.PageType.template_basic == page.getPageType() ||
                ConfigTypes.PageType.template_cover == page.getPageType() ||
                ConfigTypes.PageType.template_precompiled == page.getPageType()) {

            File target = production.getPageDir(section, page);
            File source = staging.getPreProductionDir(section, page);

            // The replace handler receives the production target, while the message's cache file
            // names the staging source.
            ReplaceFileHandler rfh = new ReplaceFileHandler(target);

            ChainMessage cm = new ChainMessage();
            cm.setCacheFile(source);

            ret = new ChainLink<ChainMessage>(cm, rfh);
        } else if (ConfigTypes.PageType.pdf == page.getPageType()) {
            CrashLogStorage crashLog = new CrashLogStorage(BaseApplication.getInstance().getApplicationContext());
            String fName = crashLog.getPageFileName(page);

            // One name selects both the production target and the staging source, so the published
            // PDF keeps its pre-production file name.
            File target = production.getPageFileIn(section, page, fName);
            File source = staging.getPreProductionFileIn(section, page, fName);

            ReplaceFileHandler rfh = new ReplaceFileHandler(target);

            ChainMessage cm = new ChainMessage();
            cm.setCacheFile(source);

            ret = new ChainLink<ChainMessage>(cm, rfh);

        }

        // Returns null when the page type matched neither branch.
        return ret;
    }

}
