package com.belnodex.platform.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.PathTranslator;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.cor.TaskExecutor;
import com.belnodex.platform.cor.job.JobService;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.ConfigurationManager;
import com.belnodex.platform.model.dto.config.ConfigDto;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.storage.ProductionStorage;
import com.belnodex.platform.storage.StagingStorage;
import com.belnodex.platform.structure.StructureStore;
import com.belnodex.platform.util.XmlModelParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** The full sync that ConfigurationManager.configure starts, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    /**
     * A test may replace this mid-run with a server on an edited copy of the data; tearDown stops
     * whichever server is current.
     */
    private StandInServer server;
    private Context context;
    /**
     * Listener outcomes as "success", "error <message>" or "code <number>". The list accumulates
     * across configureAndSync calls, so tests clear it between runs.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Set only by tests that build JobService; it stays null otherwise, which tearDown checks.
     */
    private ServiceController<JobService> jobs;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File("stubs/standin/data"));
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (jobs != null) jobs.destroy();
        server.stop();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Configures the platform as the launcher does and runs the sync it starts until the listener hears. */
    private void configureAndSync(String configUrl) throws InterruptedException {
        // Clears the recorded started services so the intent taken below is the one this configure
        // call starts, not one left from an earlier run in the same test.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ConfigurationManager manager = (ConfigurationManager) BaseApplication.getInstance().getManagers()
                .getManager("belnoDexPlatformConfigurationManager");
        manager.configure(new ViewOptions.Builder().configUrl(configUrl).enabled(true).required(true).reusable(true).build(),
                new ConfigurationManager.ConfigurationListener() {
                    public void onConfigurationSuccess() { results.add("success"); }
                    public void onConfigurationError(String message) { results.add("error " + message); }
                    public void onConfigurationErrorCode(int errorCode) { results.add("code " + errorCode); }
                });
        // Under Robolectric, startService only records the intent, so the sync is run by hand on
        // the next line.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        // Polls up to 400 × 25 ms. If the listener never reports, results stays empty and the
        // caller's assertion fails.
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Keeps the sections' order, so comparing lists also checks ordering.
     */
    private List<String> sectionIds(StructureDto structure) {
        List<String> ids = new ArrayList<>();
        for (SectionDto section : structure.getSections()) ids.add(section.getSectionId());
        return ids;
    }

    @Test
    public void fullSyncStoresTheStructureAndReportsSuccess() throws Exception {
        configureAndSync(base() + "/config.xml");

        assertEquals(Arrays.asList("success"), results);
        assertEquals("structure.xml", StructureStore.getStructureFilename(context));
        // the tablet-only section is left out on a phone
        assertEquals(Arrays.asList("cover", "home", "edition", "web", "login", "archive2010"),
                sectionIds(StructureStore.loadStructure(context)));
        assertEquals(base() + "/pages/home.xml", PathTranslator.getInstance().translatePath("pdeip://pages/home.xml"));
    }

    @Test
    public void returnFromBackgroundAnnouncesAProbableUpdate() throws Exception {
        configureAndSync(base() + "/config.xml");
        final List<Integer> sources = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A missing extra reads as 0, so a 0 in the list would mean the broadcast lacked
                // its source.
                sources.add(intent.getIntExtra("belnoDexPlatformJobServiceConnectorProbableUpdateSourceExtra", 0));
            }
        }, new IntentFilter("belnoDexPlatformJobServiceConnectorProbableUpdateAvailable"));

        // A second start, with the background action and startId 2, after the full sync above has
        // stored a configuration.
        Robolectric.buildService(SyncService.class, new Intent().putExtra("actionToSync", "syncForUpdatesFromBackground"))
                .create().startCommand(0, 2);
        for (int i = 0; i < 400 && sources.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Exactly one broadcast, with source 1, must arrive within the wait.
        assertEquals(Arrays.asList(1), sources);
    }

    private String read(File file) throws Exception {
        // Returns "" for a missing file so callers can apply replace without checking that the
        // file exists.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Rewrites a served file, dated in a later second than its copy so the change is seen. */
    private void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(System.currentTimeMillis() + 2000);
    }

    /** With auto-update on Wi-Fi, a page changed on the server reaches production, then the cleaner runs. */
    @Test
    public void returnFromBackgroundUpdatesAChangedPageThenStartsTheCleaner() throws Exception {
        final Path source = new File("stubs/standin/data").toPath();
        final File data = temp.newFolder("data");
        // Files.walk yields each directory before its contents, so Files.copy creates every
        // directory before files go into it. The first path is the source root itself, which maps
        // onto the already created data folder; REPLACE_EXISTING lets that copy succeed.
        for (Path path : (Iterable<Path>) Files.walk(source)::iterator) {
            Files.copy(path, data.toPath().resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        File config = new File(data, "config.xml");
        // Turns the auto-update setting on in the copied config only; if the text is absent,
        // replace leaves the file unchanged.
        write(config, read(config).replace("autoUpdateFromBackground\">false", "autoUpdateFromBackground\">true"));
        server.stop();
        // The new server gets a new port, so base() and the config URL change from here on.
        server = StandInServer.start(0, data);
        // Reports a connected Wi-Fi network as the active one.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        configureAndSync(base() + "/config.xml");
        jobs = Robolectric.buildService(JobService.class).create();
        SectionDto cover = DocumentStore.getInstance().getStructure().getSections().get(0);
        File html = new ProductionStorage(context).getHtmlFile(cover, cover.getPages().get(0));
        // Builds the cover section's first page in production before anything changes on the
        // server.
        new PlatformBroadcaster(context).sendAddHighToQueue(cover, true);
        for (int i = 0; i < 400 && (!html.exists() || TaskExecutor.getInstance().isRunning()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(html.exists());

        // The server publishes a new page and index while the app is in the background
        File page = new File(data, "pages/cover.xml");
        // Puts " aggiornata" inside the cover page's title, which is the marker checked at the
        // end.
        write(page, read(page).replace("</title>", " aggiornata</title>"));
        File index = new File(data, "platform/index.xml");
        // Appending a comment changes the index's content and date, so the next sync sees a new
        // index.
        write(index, read(index) + "<!-- v2 -->");
        // Stopping and restarting an activity stands for leaving the app and returning to it.
        // Clearing in between leaves only the services started on the return.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        activity.stop();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        activity.start();

        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("syncForUpdatesFromBackground", sync.getStringExtra("actionToSync"));
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 2);
        Intent cleaner = null;
        // Takes the first service started after the background sync begins; it must be the
        // cleaner.
        for (int i = 0; i < 400 && cleaner == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            cleaner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(CleanerIntentService.class.getName(), cleaner.getComponent().getClassName());
        // Passing the file's text as the message shows what production holds if the marker is
        // missing.
        assertTrue(read(html), read(html).contains("aggiornata"));
    }

    @Test
    public void themesThatCouldNotBeSavedAreDownloadedAgainByTheNextSync() throws Exception {
        File templates = new StagingStorage(context).getFolder(ConfigTypes.Folders.FolderName.FOLDER_STAGING_TEMPLATE);
        templates.getParentFile().mkdirs();
        // Removes what is at that path so createNewFile can put a plain file there.
        templates.delete();
        // saving fails: a file stands where the template folder goes
        assertTrue(templates.createNewFile());
        configureAndSync(base() + "/config.xml");
        assertTrue(results.toString(), results.get(0).startsWith("error"));

        // Without the blocking file, a second sync must fetch the themes again and save them into
        // the new folder.
        assertTrue(templates.delete());
        results.clear();
        configureAndSync(base() + "/config.xml");
        assertEquals(Arrays.asList("success"), results);
        assertTrue(new File(templates, "themes/style.css").exists());
    }

    @Test
    public void offlineStartUsesTheStoredStructureEvenWithoutIndex() throws Exception {
        // Seeds a stored config, the structure filename and a one-section structure before any
        // sync runs.
        StructureStore.saveObject(context, "configFilename", XmlModelParser.parse(ConfigDto.class, "<config/>"));
        StructureStore.setStructureFilename(context, "structure.xml");
        StructureStore.saveObject(context, "structure.xml", XmlModelParser.parse(StructureDto.class,
                "<structure><sections><section id='stored'><pages/></section></sections></structure>"));
        // A null active network means the device has no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        configureAndSync(base() + "/config.xml");

        assertEquals(Arrays.asList("success"), results);
        // The structure in DocumentStore is the stored one, not the one the server serves.
        assertEquals(Arrays.asList("stored"), sectionIds(DocumentStore.getInstance().getStructure()));
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // The server's 404 for the missing config reaches the listener as an error message.
        configureAndSync(base() + "/missing-config.xml");
        assertEquals(Arrays.asList("error 404"), results);

        results.clear();
        // Offline, with only the failed run before it, the listener gets the numeric code instead
        // of a message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        configureAndSync(base() + "/config.xml");
        assertEquals(Arrays.asList("code " + ConfigTypes.Limits.offlineWithoutCache), results);
    }
}
