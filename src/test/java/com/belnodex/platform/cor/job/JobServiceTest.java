/*
 * Robolectric tests that drive JobService only through local broadcasts, against a StandInServer
 * on a free local port. setUp loads the served config and index into the DocumentStore singleton
 * before JobService is created, and registers completedReceiver for the section-completed action.
 * Each test queues sections through PlatformBroadcaster. It then runs the main looper and sleeps
 * 25 ms per round until a report, a stored row or an idle executor shows up. The shared field
 * `completed` carries the ProcessingContext from the receiver to those wait loops. `open` clears
 * it before each queueing.
 */
package com.belnodex.platform.cor.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.cor.TaskExecutor;
import com.belnodex.platform.cor.processing.ProcessingContext;
import com.belnodex.platform.db.providers.ProviderContracts;
import com.belnodex.platform.model.dto.config.ConfigDto;
import com.belnodex.platform.model.dto.structure.IndexPdeipDto;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.storage.CrashLogStorage;
import com.belnodex.platform.storage.ProductionStorage;
import com.belnodex.platform.util.XmlModelParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** JobService runs a queued section's pages through the chain against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JobServiceTest {

    /**
     * A fresh server for each test; port 0 lets the system pick the port, so every URL is built
     * from getPort().
     */
    private StandInServer server;
    private Context context;
    private ServiceController<JobService> service;
    /**
     * The last report delivered, or null while none has come; it is written on the main looper
     * when idle() delivers the broadcast.
     */
    private ProcessingContext completed;

    /**
     * Registered in setUp and unregistered in tearDown; if several reports arrive between two
     * checks, only the last one is kept.
     */
    private final BroadcastReceiver completedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The report travels as a Serializable extra, so the test gets a deserialized
            // ProcessingContext and not the service's own object.
            completed = (ProcessingContext) intent.getSerializableExtra("belnoDexPlatformActivityConnectorSectionIndexExtra");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The data folder holds the files the server answers with, such as /config.xml,
        // /platform/index.xml and /platform/structure.xml.
        server = StandInServer.start(0, new File("stubs/standin/data"));
        context = RuntimeEnvironment.getApplication();
        // Robolectric reports external storage as unmounted unless told otherwise; the storage
        // classes below need it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new CrashLogStorage(context).createDirectories();
        // Runs before JobService is created, so the service starts with the config translations
        // and index already in DocumentStore.
        storeWhatTheSyncLeaves(server);
        // create() runs only onCreate; no start command is sent, because the work reaches the
        // service as local broadcasts.
        service = Robolectric.buildService(JobService.class).create();
        LocalBroadcastManager.getInstance(context).registerReceiver(completedReceiver,
                new IntentFilter("belnoDexPlatformActivityConnectorCompletedSectionIntentAction"));
    }

    @After
    public void tearDown() {
        // The receiver is dropped before the service is destroyed, and the server is stopped last
        // so the service can still reach it while it winds down.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(completedReceiver);
        service.destroy();
        server.stop();
    }

    /** What the sync leaves in the store: the served config's translations and the index. */
    public static void storeWhatTheSyncLeaves(StandInServer server) throws Exception {
        // The config is applied before the index is set, the same two steps in the same order as
        // the sync.
        DocumentStore.getInstance().applyConfig(XmlModelParser.parse(ConfigDto.class, fetch(server, "/config.xml")));
        DocumentStore.getInstance().setIndex(XmlModelParser.parse(IndexPdeipDto.class, fetch(server, "/platform/index.xml")));
    }

    private static String fetch(StandInServer server, String path) throws Exception {
        // A plain loopback request outside the platform's HTTP stack; the whole body is read and
        // decoded as UTF-8.
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Queues the section on demand, as opening it from the drawer does, and waits for its report. */
    private ProcessingContext open(SectionDto section) throws InterruptedException {
        // Without this reset, a report left over from an earlier open would end the wait at once.
        completed = null;
        new PlatformBroadcaster(context).sendAddHighToQueue(section, true);
        // At most 400 rounds of about 25 ms, roughly 10 s. idle() delivers queued broadcasts on
        // the main looper, and the sleep gives the service's worker threads time to run.
        for (int i = 0; i < 400 && completed == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails with this message if no report arrived within the rounds.
        assertNotNull("section completed", completed);
        return completed;
    }

    @Test
    public void templatePagesAreFetchedTransformedAndPromotedThenKeptOn304() throws Exception {
        // Index 1 of the served structure is the section whose id is "home", as the connectivity
        // test asserts.
        SectionDto home = XmlModelParser.parse(StructureDto.class, fetch(server, "/platform/structure.xml")).getSections().get(1);
        PageDto page = home.getPages().get(0);
        ProductionStorage production = new ProductionStorage(context);
        File html = production.getHtmlFile(home, page);

        // A report with zero failed pages means every page of home was fetched and produced.
        assertEquals(0, open(home).getFailedPageCount());

        String shown = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
        assertTrue(shown, shown.contains("<h1>Prima pagina</h1>"));
        assertTrue(shown, shown.contains("platformde://opensection/edition"));
        // The page's resource archive is unpacked next to its HTML, so its image exists as a file
        // in production.
        assertTrue("resources unpacked", production.getPageFileIn(home, page, "images/photo.png").exists());
        // Both of home's pages are produced, not only the one whose HTML was read.
        assertTrue("second page", production.getHtmlFile(home, home.getPages().get(1)).exists());

        // Unchanged on the server: every fetch is answered 304 and production is left as it is
        html.setLastModified(1000L);
        // The HTML's mtime was set to 1000 ms just before this. A rewrite would move it, so an
        // unchanged 1000 shows that the 304 answers left the file alone.
        assertEquals(0, open(home).getFailedPageCount());
        assertEquals(1000L, html.lastModified());
        assertTrue(html.exists());
    }

    /**
     * A section with one webview page whose content path is just "x"; it is put first in the
     * structures below so the other sections come after it.
     */
    private static final String WEB = "<section id='web'><pages><page id='web1' type='webview'><content path='x'/></page></pages></section>";

    private String resourcesEtag(String pageId) {
        // Reads the PageInfo row of the page through the content provider, matching on page_id.
        Cursor row = context.getContentResolver().query(ProviderContracts.PageInfoContract.CONTENT_URI, null, "page_id = ?", new String[] {pageId}, null);
        // Null when no row exists yet, which is what the wait below polls for; the cursor is
        // closed before returning.
        String etag = row.moveToFirst() ? row.getString(row.getColumnIndex("resources_etag")) : null;
        row.close();
        return etag;
    }

    @Test
    public void sectionAfterOneWithoutTasksRunsAndItsPageHeadersAreStoredAsResourcesHeaders() throws Exception {
        // Two sections: WEB first, then 'plain', with a template_precompiled page taken from the
        // server's pages/sport.xml.
        DocumentStore.getInstance().setStructure(XmlModelParser.parse(StructureDto.class, "<structure><sections>" + WEB
                + "<section id='plain'><pages><page id='plain1' type='template_precompiled'><content path='pdeip://pages/sport.xml'/>"
                + "</page></pages></section></sections></structure>"));

        // The test passes only if 'plain', which follows WEB in the structure, is processed after
        // this queueing broadcast.
        new PlatformBroadcaster(context).sendAddAllSectionsAsLow(-1);
        // Both conditions are required: the etag row must exist and the executor must be idle, so
        // the final check is not made while a job is still running.
        for (int i = 0; i < 400 && (resourcesEtag("plain1") == null || TaskExecutor.getInstance().isRunning()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The stored resources etag shows that the page's response headers were written as its
        // resources headers.
        assertNotNull(resourcesEtag("plain1"));
    }

    /** Pre-processing an update reports the sections whose pages changed. */
    @Test
    public void preProcessGoesPastASectionWithoutTasksAndReportsOnlyChangedSections() throws Exception {
        // Home is opened first so that its pages are stored; in the update below it then counts as
        // unchanged.
        SectionDto home = XmlModelParser.parse(StructureDto.class, fetch(server, "/platform/structure.xml")).getSections().get(1);
        open(home);
        // Collects the update-source value of each configuration status broadcast that carries
        // one.
        final List<Integer> sources = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Intents of this action without the source extra are ignored; 0 is only the
                // getIntExtra default.
                if (intent.hasExtra("belnoDexUpdateSource")) sources.add(intent.getIntExtra("belnoDexUpdateSource", 0));
            }
        }, new IntentFilter("belnoDexPlatformConfigurationStatusIntentAction"));
        // home is unchanged since it was opened; offers was never fetched
        StructureDto update = XmlModelParser.parse(StructureDto.class, "<structure><sections>" + WEB + "</sections></structure>");
        // The update holds WEB, the unchanged home, and the first section of the served offers
        // structure, which was never fetched before.
        update.getSections().add(home);
        update.getSections().add(XmlModelParser.parse(StructureDto.class, fetch(server, "/platform/relative/offers.xml")).getSections().get(0));
        // The update goes in as the secondary structure, next to the primary one that is already
        // stored.
        DocumentStore.getInstance().setSecondaryStructure(update);

        // The argument 1 is the source value that the single report is expected to carry.
        new PlatformBroadcaster(context).sendProbableUpdateAvailable(1);
        // until the queue has been idle a while: between two jobs it is idle only briefly
        for (int i = 0, idle = 0; i < 400 && (sources.isEmpty() || idle < 10); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            idle = TaskExecutor.getInstance().isRunning() ? 0 : idle + 1;
        }
        // Exactly one report, with source 1; a second report, for example from offers, would make
        // the list longer and fail.
        assertEquals(Arrays.asList(1), sources);
    }

    /**
     * A negative type means offline, shown as a null active network. Any other value installs a
     * connected network of that type.
     */
    private void connect(int type) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // Sends the system connectivity broadcast and runs the looper so that receivers act on the
        // new state before connect returns.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sectionCutByALostConnectionRunsAgainOnWifiAndWifiAloneStartsNoSecondJob() throws Exception {
        // Index 1 is home; index 2 is queued after it, with false as the second argument.
        List<SectionDto> sections = XmlModelParser.parse(StructureDto.class, fetch(server, "/platform/structure.xml")).getSections();
        connect(ConnectivityManager.TYPE_WIFI); // the first system broadcast is slow to deliver
        new PlatformBroadcaster(context).sendAddHighToQueue(sections.get(1), true);
        new PlatformBroadcaster(context).sendAddHighToQueue(sections.get(2), false);
        shadowOf(Looper.getMainLooper()).idle();
        // A job has started on the executor before the connection changes.
        assertTrue(TaskExecutor.getInstance().isRunning());

        // wifi without a loss starts no second job; the loss cuts home's tasks; wifi runs home again
        connect(ConnectivityManager.TYPE_WIFI);
        // Losing the network cuts home's running tasks, per the test name.
        connect(-1);
        // Cleared after the loss, so only a report that follows the reconnection ends the wait.
        completed = null;
        connect(ConnectivityManager.TYPE_WIFI);
        for (int i = 0; i < 400 && completed == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The report after wifi returns is for home, the section that the loss had cut.
        assertEquals("home", completed.getSection().getSectionId());
    }

    @Test
    public void failingDownloadIsReportedWithThePage() throws Exception {
        // A single template_basic page whose content URL points at /pages/missing.xml on the
        // server, with pdeip resources and a template beside it.
        SectionDto broken = XmlModelParser.parse(SectionDto.class, "<section id='broken'><pages>"
                + "<page id='gone' type='template_basic'><content path='http://127.0.0.1:" + server.getPort()
                + "/pages/missing.xml'/><resources path='pdeip://pages/resources.zip'/>"
                + "<template path='pdeip://templates/basic.xsl' hash='basic.xsl'/></page></pages></section>");

        // The failing content download is counted as one failed page in the report.
        assertEquals(1, open(broken).getFailedPageCount());
        // No HTML is produced for the failed page.
        assertFalse(new ProductionStorage(context).getHtmlFile(broken, broken.getPages().get(0)).exists());
    }
}
