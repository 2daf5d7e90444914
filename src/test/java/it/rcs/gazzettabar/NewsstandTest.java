/*
 * Runs the launcher inside an application subclass that reports Bluetooth and Bluetooth LE and
 * turns the adapter on. The launcher works against a local server. launch clears DocumentStore's
 * static instance, starts the launcher with a given intent and runs the SyncService start it
 * queued. The helpers then run the main looper with 25 ms sleeps while they wait for a tagged
 * fragment, the BluetoothLeService start, or files on disk. A beacon is made to appear in one of
 * two ways: by calling the shadow adapter's LE scan callback with a built advertisement, or by
 * broadcasting a BeaconList. tearDown stops the server, destroys a launched activity and stops
 * beacon scanning through BeaconManager.
 */
package it.rcs.gazzettabar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.bluetooth.BeaconInfo;
import com.belnodex.platform.bluetooth.BeaconList;
import com.belnodex.platform.bluetooth.BluetoothLeService;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.conf.SyncService;
import com.belnodex.platform.file.FileCipher;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.BeaconManager;
import com.belnodex.platform.manager.ConfigurationManager;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.radaee.reader.PDFReader;

import it.rcs.gazzettabar.adapter.PlanPreviewAdapter;
import it.rcs.gazzettabar.fragment.EdicolaFragment;
import it.rcs.gazzettabar.fragment.PlanPagesFragment;
import it.rcs.gazzettabar.model.PlanDto;
import it.rcs.gazzettabar.model.PlanPageDto;
import it.rcs.gazzettabar.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** A shop's beacon in range, its newsstand, and the edition reader behind its gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewsstandTest.BluetoothLeDevice.class)
public class NewsstandTest {

    /** The app on a device with Bluetooth LE, switched on. */
    public static class BluetoothLeDevice extends GazzettaBarApplicationInstance {
        @Override
        public void onCreate() {
            // The features and the adapter state are set before super.onCreate, so app code
            // running in onCreate already sees Bluetooth LE available and switched on.
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            super.onCreate();
        }
    }

    /**
     * The beacon UUID shared by the built advertisements and the BeaconInfo objects below.
     */
    private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private StandInServer server;
    private ActivityController<GazzettaBarActivity> controller;
    private GazzettaBarActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped first in tearDown.
        server = StandIn.start();
    }

    /** Starts the launcher with this intent and the sync it asks for, as the system does. */
    private void launch(Intent intent) {
        // a new process: no structure loaded yet
        ReflectionHelpers.setStaticField(DocumentStore.class, "instance", null);
        // The intent decides what the launcher opens, for example a notification's newsstand;
        // setup() takes it to resumed.
        controller = Robolectric.buildActivity(GazzettaBarActivity.class, intent).setup();
        activity = controller.get();
        // The next started service is the sync the launcher queued; it is built from that intent
        // and run here.
        Robolectric.buildService(SyncService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        server.stop();
        // controller stays null in the test that never launches, so only a launched activity is
        // taken down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ((BeaconManager) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformBeaconManager")).stopBeaconScanning();
    }

    /**
     * Polls up to 400 times, about 10 s, for a fragment with this tag that is of this type. If
     * none turns up it returns null, since casting null succeeds, and callers assert on that.
     */
    private <T> T await(Class<T> type, String tag) throws InterruptedException {
        Fragment fragment = null;
        for (int i = 0; i < 400 && !type.isInstance(fragment); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        }
        return type.cast(fragment);
    }

    /** The beacon list is fetched and the scan started once the launcher is up. */
    private Intent awaitScan() throws InterruptedException {
        // Each round takes the next started-service intent; intents for other services are
        // dropped, so only the BluetoothLeService start is returned.
        for (int i = 0; i < 400; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && BluetoothLeService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails after about 10 s if the scan service was never started.
        throw new AssertionError("no beacon scan");
    }

    private static void awaitScanWindow(BluetoothAdapter adapter) throws InterruptedException {
        // Waits up to 1000 rounds of 5 ms, about 5 s, for a scan callback to be registered on the
        // shadow adapter, without running the looper; it returns quietly if none comes.
        for (int i = 0; i < 1000 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(5);
        }
        // The extra 50 ms lets the service finish starting its scan window.
        Thread.sleep(50);
    }

    @Test
    public void beaconInRangeIsDetectedAndOpensItsShopNewsstand() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), GazzettaBarActivity.class));
        // The service is built from the intent the launcher sent, so it receives the beacon list
        // fetched after the launch.
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class, awaitScan()).create().startCommand(0, 1);
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            awaitScanWindow(adapter);
            // the first window finds nothing; the beacon is heard in the next one
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            awaitScanWindow(adapter);
            // getSingleLeScanCallback needs exactly one registered callback; the advertisement is
            // passed with no device and an RSSI of -60.
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(null, -60, advertisement(101));
            // Nothing reacts at once: the detection is acted on only after the looper's clock
            // moves on.
            assertFalse(activity.isBusy());
            // Moving the main looper's clock 2 s ahead runs the delayed work that handles the
            // beacon.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            shadowOf(Looper.getMainLooper()).idle();

            // After that the launcher is busy and shows the newsstand fragment.
            assertTrue(activity.isBusy());
            assertNotNull(await(EdicolaFragment.class, EdicolaFragment.FRAGMENT_TAG));
        } finally {
            // The scan service is destroyed even when an assertion fails.
            service.destroy();
        }
    }

    /** An iBeacon advertisement of this uuid, major 1 and this minor. */
    private static byte[] advertisement(int minor) {
        // A 30-byte record that starts with the fixed header bytes.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        // BigInteger.toByteArray can put a sign byte in front, so only the last 16 bytes are
        // copied, at offset 9.
        byte[] uuid = new java.math.BigInteger(UUID.replace("-", ""), 16).toByteArray();
        System.arraycopy(uuid, uuid.length - 16, record, 9, 16);
        // One byte is set for the major and one for the minor, so only minors from 0 to 255 are
        // carried unchanged.
        record[26] = 1;
        record[28] = (byte) minor;
        return record;
    }

    @Test
    public void seenWildcardStaysOneAndIsRemovedByASecondStartWhoseTimerAloneDiesWithTheService() throws Exception {
        // A beacon with only the UUID set, matching any major and minor.
        BeaconInfo wildcard = new BeaconInfo();
        wildcard.setUiid(UUID);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BluetoothLeService.class);
        // Sent as an ArrayList because the extra must be Serializable.
        start.putExtra("beacons", new ArrayList<>(Collections.singletonList(wildcard)));
        ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class, start).create().startCommand(0, 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        awaitScanWindow(adapter);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(null, -60, advertisement(101));
        // The service's private list is read by reflection, and the same list object is checked
        // again after the second start.
        List<BeaconInfo> scanned = ReflectionHelpers.getField(service.get(), "beacons");
        // Hearing minor 101 leaves the wildcard entry in place with minor 0, still a single entry,
        // instead of turning it into that beacon.
        assertEquals(0, (int) scanned.get(0).getMinor());

        BeaconInfo removed = new BeaconInfo();
        removed.setUiid(UUID);
        // The second start carries only the removal list, under a new start id of 2.
        start.removeExtra("beacons");
        start.putExtra("beaconsRemoved", new ArrayList<>(Collections.singletonList(removed)));
        service.withIntent(start).startCommand(0, 2);
        // Removing the wildcard by its UUID empties the scan list.
        assertTrue(scanned.isEmpty());
        awaitScanWindow(adapter);
        service.destroy();
        // 3.1 s of real time gives any pending scan timer time to fire; once the service is
        // destroyed, no scan callback may remain on the adapter.
        Thread.sleep(3100);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    /** The newsstand of shop 101, opened from the notification of its geofence. */
    private ListView openNewsstand() throws Exception {
        // The extras make the launcher act on a notification that opens newspaper 101.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), GazzettaBarActivity.class);
        notification.putExtra("belnoDexPlatformNotificationActionNameIntentExtra", "belnoDexPlatformNotificationActionOpenNewspaperIntentExtra");
        notification.putExtra("belnoDexPlatformNotificationNewspaperIdIntentExtra", "101");
        launch(notification);
        // The scan start is waited for so the launch is complete before the fragment is looked
        // for.
        awaitScan();
        assertNotNull(await(EdicolaFragment.class, EdicolaFragment.FRAGMENT_TAG));
        // The newsstand's list of editions.
        return (ListView) activity.findViewById(R.id.edicola_list);
    }

    @Test
    public void firstOpenPromptsToRegisterAndOpensTheLoginSection() throws Exception {
        // Collects the ids of the sections queued with high priority while the newsstand opens.
        final List<String> queued = new ArrayList<>();
        BroadcastReceiver queue = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The section travels as a Serializable extra of the queueing broadcast.
                queued.add(((SectionDto) intent.getSerializableExtra("belnoDexPlatformJobServiceConnectorSectionExtra")).getSectionId());
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(queue,
                new IntentFilter("belnoDexPlatformJobServiceConnectorAddHighToQueueIntentAction"));
        openNewsstand();
        // Removed straight after the launch, so later queueings are not counted.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(queue);

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's content view has the message TextView as its first child.
        TextView text = (TextView) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.bar_registration), text.getText().toString());
        // Opening the newsstand queues exactly one section, login.
        assertEquals("[login]", queued.toString());
    }

    /** The scan detects shop 101's beacon. */
    private void enterShop() {
        // Shop 101's beacon: the shared UUID with major 1 and minor 101.
        BeaconInfo beacon = new BeaconInfo();
        beacon.setUiid(UUID);
        beacon.setMajor(1);
        beacon.setMinor(101);
        BeaconList detected = new BeaconList();
        detected.setBeacons(Collections.singletonList(beacon));
        // Broadcasts the detection as the scan service would, bypassing the adapter; the idle
        // delivers it.
        new PlatformBroadcaster(activity).sendBeaconDetected(detected);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until each page of the reader's pager shows its PDF, and gives the pages. */
    private ViewGroup awaitPages() throws InterruptedException {
        // The reader fragment must exist first; the pager's children are then polled for about 10
        // s.
        assertNotNull(await(PlanPagesFragment.class, PlanPagesFragment.TAG));
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vg_view_pager);
        for (int i = 0; i < 400 && !shown(pager); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown(pager));
        return pager;
    }

    private static boolean shown(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page's PDF container must hold a PDFReader as its first child.
            ViewGroup page = (ViewGroup) pager.getChildAt(i).findViewById(R.id.vg_pdf_container);
            if (page.getChildCount() == 0 || !(page.getChildAt(0) instanceof PDFReader)) {
                return false;
            }
        }
        // An empty pager does not count as shown.
        return pager.getChildCount() > 0;
    }

    @Test
    public void editionOpensOnlyBehindItsGateAndItsPageIsDownloadedScrambledAndShown() throws Exception {
        ListView editions = openNewsstand();
        // The served newsstand lists two editions.
        assertEquals(2, editions.getAdapter().getCount());

        // outside the shop (no beacon in range) nothing opens
        editions.performItemClick(null, 0, 0);
        // The click is handled on the main looper; no reader fragment is added.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PlanPagesFragment.TAG));

        // in the shop, but with Bluetooth off, nothing opens
        enterShop();
        // Entering the shop makes the launcher busy, but the edition stays shut while Bluetooth is
        // off.
        assertTrue(activity.isBusy());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Same click with the adapter off: still no reader fragment.
        editions.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PlanPagesFragment.TAG));

        // in the shop with Bluetooth on, the first edition opens on its first page
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With the adapter back on, the click opens the first edition.
        editions.performItemClick(null, 0, 0);
        awaitPages();

        // the page is kept scrambled in the cache
        ConfigurationManager configuration = (ConfigurationManager) BaseApplication.getInstance().getManagers()
                .getManager("belnoDexPlatformConfigurationManager");
        // Pages are cached under today's folder of the configuration directory, as p1.pdf.tmp.
        File stored = new File(configuration.getOrCreateDirectory("Gazzetta", FileUtils.currentDateString()), "p1.pdf.tmp");
        byte[] served = Files.readAllBytes(new File("stubs/standin/data/editions/daily/p1.pdf").toPath());
        // The cached bytes differ from the served PDF, yet decrypting them gives the served bytes
        // back.
        assertFalse(Arrays.equals(served, Files.readAllBytes(stored.toPath())));
        assertArrayEquals(served, FileCipher.decryptFile(stored));

        // a stale day's folder goes with its pages, today's stays
        File stale = new File(stored.getParentFile().getParentFile(), "01gen2020");
        // mkdirs returns false if the folder already exists, so this needs a fresh folder; it sits
        // next to today's folder.
        assertTrue(new File(stale, "p1.pdf.tmp").getParentFile().mkdirs() && new File(stale, "p1.pdf.tmp").createNewFile());
        // Called on the parent that holds the date folders; only the folder with the other name is
        // deleted.
        FileUtils.deleteStaleFiles(stale.getParentFile());
        assertFalse(stale.exists());
        assertTrue(stored.exists());

        // a grid cell rebound while its thumbnail still loads keeps the thumbnail of its new page
        List<PlanDto> plans = ReflectionHelpers.getField(activity, "plans");
        // A list of the first plan's pages, with the first page of the second plan's edition added
        // to it.
        List<PlanPageDto> pages = new ArrayList<>(plans.get(0).getEdition().getPages());
        pages.add(plans.get(1).getEdition().getPages().get(0));
        PlanPreviewAdapter grid = new PlanPreviewAdapter(activity, pages);
        // The view for position 1 is built first, and the wait ends once its thumbnail is set.
        ImageView first = (ImageView) grid.getView(1, null, null);
        for (int i = 0; i < 400 && first.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageView cell = (ImageView) grid.getView(4, null, null);
        // The view built for position 4 is handed back as the reusable view for position 1 while
        // its own thumbnail may still be loading.
        grid.getView(1, cell, null);
        // Waits, without running the looper, until the thumbnail URL of pages.get(3) is among
        // ImageLoader's memory-cache keys.
        for (int i = 0; i < 400 && !ImageLoader.getInstance().getMemoryCache().keys().toString().contains(pages.get(3).getThumbnail().getUrl()); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(100);
        // After another 100 ms, one pass delivers any late image results.
        shadowOf(Looper.getMainLooper()).idle();
        // The reused cell holds the same bitmap as position 1's first view, so the late thumbnail
        // did not overwrite it.
        assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) cell.getDrawable()).getBitmap());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void landscapeShowsSpreadsTheLastOneAloneForAnOddPageCount() throws Exception {
        // A tablet in landscape; the newsstand opens and the beacon is detected before the click.
        ListView editions = openNewsstand();
        enterShop();
        // the daily edition has three pages: spreads 1-2 and 3
        editions.performItemClick(null, 0, 0);
        // both pages of the first spread are down before either download's report is handled
        assertNotNull(await(PlanPagesFragment.class, PlanPagesFragment.TAG));
        // Today's cache folder, where the downloaded pages land.
        File folder = ((ConfigurationManager) BaseApplication.getInstance().getManagers()
                .getManager("belnoDexPlatformConfigurationManager")).getOrCreateDirectory("Gazzetta", FileUtils.currentDateString());
        // Polls without running the looper, so both downloads finish while their reports are still
        // queued on the main thread.
        for (int i = 0; i < 400 && !(new File(folder, "p1.pdf.tmp").exists() && new File(folder, "p2.pdf.tmp").exists()); i++) {
            Thread.sleep(25);
        }
        // A further 200 ms before awaitPages runs the looper and handles both reports.
        Thread.sleep(200);
        ViewGroup pager = awaitPages();
        // Three pages make two spreads: the first two together and the last one alone.
        assertEquals(2, pager.getChildCount());
        // one reader a spread, though both of its downloads report
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each spread holds one reader, even though both of its downloads reported.
            assertEquals(1, ((ViewGroup) pager.getChildAt(i).findViewById(R.id.vg_pdf_container)).getChildCount());
        }
    }
}
