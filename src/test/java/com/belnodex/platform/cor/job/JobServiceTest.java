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
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.cor.processing.ProcessingContext;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** J3: JobService runs a queued section's pages through the chain against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JobServiceTest {

    private StandInServer server;
    private Context context;
    private ServiceController<JobService> service;
    private ProcessingContext completed;

    private final BroadcastReceiver completedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            completed = (ProcessingContext) intent.getSerializableExtra("belnoDexPlatformActivityConnectorSectionIndexExtra");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File("stubs/standin/data"));
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new CrashLogStorage(context).createDirectories();
        storeWhatTheSyncLeaves(server);
        service = Robolectric.buildService(JobService.class).create();
        LocalBroadcastManager.getInstance(context).registerReceiver(completedReceiver,
                new IntentFilter("belnoDexPlatformActivityConnectorCompletedSectionIntentAction"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(completedReceiver);
        service.destroy();
        server.stop();
    }

    /** What the sync leaves in the store: the served config's translations and the index. */
    public static void storeWhatTheSyncLeaves(StandInServer server) throws Exception {
        DocumentStore.getInstance().applyConfig(XmlModelParser.parse(ConfigDto.class, fetch(server, "/config.xml")));
        DocumentStore.getInstance().setIndex(XmlModelParser.parse(IndexPdeipDto.class, fetch(server, "/platform/index.xml")));
    }

    private static String fetch(StandInServer server, String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Queues the section on demand, as opening it from the drawer does, and waits for its report. */
    private ProcessingContext open(SectionDto section) throws InterruptedException {
        completed = null;
        new PlatformBroadcaster(context).sendAddHighToQueue(section, true);
        for (int i = 0; i < 400 && completed == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull("section completed", completed);
        return completed;
    }

    @Test
    public void templatePagesAreFetchedTransformedAndPromotedThenKeptOn304() throws Exception {
        SectionDto home = XmlModelParser.parse(StructureDto.class, fetch(server, "/platform/structure.xml")).getSections().get(1);
        PageDto page = home.getPages().get(0);
        ProductionStorage production = new ProductionStorage(context);
        File html = production.getHtmlFile(home, page);

        assertEquals(0, open(home).getFileCount());

        String shown = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
        assertTrue(shown, shown.contains("<h1>Prima pagina</h1>"));
        assertTrue(shown, shown.contains("platformde://opensection/edition"));
        assertTrue("resources unpacked", production.getPageFileIn(home, page, "images/photo.png").exists());
        assertTrue("second page", production.getHtmlFile(home, home.getPages().get(1)).exists());

        // Unchanged on the server: every fetch is answered 304 and production is left as it is
        html.setLastModified(1000L);
        assertEquals(0, open(home).getFileCount());
        assertEquals(1000L, html.lastModified());
        assertTrue(html.exists());
    }

    @Test
    public void failingDownloadIsReportedWithThePage() throws Exception {
        SectionDto broken = XmlModelParser.parse(SectionDto.class, "<section id='broken'><pages>"
                + "<page id='gone' type='template_basic'><content path='http://127.0.0.1:" + server.getPort()
                + "/pages/missing.xml'/><resources path='pdeip://pages/resources.zip'/>"
                + "<template path='pdeip://templates/basic.xsl' hash='basic.xsl'/></page></pages></section>");

        assertEquals(1, open(broken).getFileCount());
        assertFalse(new ProductionStorage(context).getHtmlFile(broken, broken.getPages().get(0)).exists());
    }
}
