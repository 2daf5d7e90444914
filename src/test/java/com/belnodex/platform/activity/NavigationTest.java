package com.belnodex.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.R;
import com.belnodex.platform.ResourceIds;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.conf.RelativeService;
import com.belnodex.platform.fragment.loading.LoadingDialogFragment;
import com.belnodex.platform.cor.processing.ProcessingContext;
import com.belnodex.platform.fragment.pager.HorizontalPagerFragment;
import com.belnodex.platform.fragment.pager.SectionFragmentFactory;
import com.belnodex.platform.history.HistoryManager;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.LogWrapper;
import com.belnodex.platform.manager.LoginController;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.storage.CrashLogStorage;
import com.belnodex.platform.storage.ProductionStorage;
import com.belnodex.platform.structure.StructureStore;
import com.belnodex.platform.ui.components.HorizontalViewPager;
import com.belnodex.platform.util.XmlModelParser;
import com.belnodex.platform.webview.WebViewController;

import it.rcs.gazzettabar.GazzettaBarActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher's navigation: the drawer opens a section in its pager, page links are routed,
 * the cover screen reports how it was left, and a crash log goes out with the
 * self-care mail.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static final String STRUCTURE = "<structure>"
            + "<groups><group id='DefaultGroup'><groupTitle>Sezioni</groupTitle></group></groups><sections>"
            + "<section id='cover' type='opening' showOnMenu='true'><sectionTitle>Cover</sectionTitle><pages>"
            + "<page id='c1' type='template_cover'><content path='pdeip://pages/cover.xml'/>"
            + "<template path='pdeip://templates/cover.xsl' hash='cover.xsl'/></page></pages></section>"
            + "<section id='web' showOnMenu='true'><sectionTitle>Web</sectionTitle><pages>"
            + "<page id='w1' type='webview'><content path='pdeip://pages/web.html'/></page></pages></section>"
            + "<section id='home' showOnMenu='true'><sectionTitle>Home</sectionTitle><pages>"
            + "<page id='h1' type='template_basic'><content path='pdeip://pages/home.xml'/>"
            + "<template path='pdeip://templates/basic.xsl' hash='basic.xsl'/></page>"
            + "<page id='h2' type='webview'><content path='pdeip://pages/web.html'/></page></pages></section>"
            + "</sections></structure>";

    private ActivityController<GazzettaBarActivity> launcher;
    private GazzettaBarActivity activity;
    private File homePage;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        while (HistoryManager.getInstance().pop() != null) {
            // starts with no history
        }
        DocumentStore.getInstance().setStructure(XmlModelParser.parse(StructureDto.class, STRUCTURE));
        SectionDto home = DocumentStore.getInstance().getSection(2);
        homePage = new ProductionStorage(RuntimeEnvironment.getApplication()).getHtmlFile(home, home.getPages().get(0));
        FileWriter writer = new FileWriter(homePage);
        writer.write("<html><body>Home</body></html>");
        writer.close();
        launcher = Robolectric.buildActivity(GazzettaBarActivity.class).setup();
        activity = launcher.get();
    }

    @After
    public void tearDown() {
        // its local receivers go: the local broadcast manager outlives the test
        launcher.pause().stop().destroy();
        ((LogWrapper) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformLogManager")).setDebugEnabled(false);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView page() {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    private boolean followLink(WebView page, String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** Taps the drawer entry of the stored section "home". */
    private void openHomeFromDrawer() {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // the group row, then its sections but the cover
        assertEquals(3, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 2, 0);
        idle();
    }

    @Test
    public void drawerOpensStoredSectionInItsPager() {
        openHomeFromDrawer();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(SectionFragmentFactory.TAG) instanceof HorizontalPagerFragment);
        assertTrue(activity.findViewById(ResourceIds.ViewIds.content_frame).findViewById(R.id.pager) instanceof HorizontalViewPager);
        assertEquals("file://" + homePage.getAbsolutePath(), shadowOf(page()).getLastLoadedUrl());
        assertEquals("home", HistoryManager.getInstance().getCurrent().getSectionId());
        assertEquals("Home", activity.getTitle().toString());

        // a swipe to the second page, a turn of the device (the pager is kept) and a swipe back
        ((HorizontalViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        launcher.recreate();
        activity = launcher.get();
        idle();
        assertEquals("h2", HistoryManager.getInstance().getCurrent().getPageId());
        ((HorizontalViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        idle();
        assertEquals("h1", HistoryManager.getInstance().getCurrent().getPageId());
    }

    @Test
    public void pageLinksOpenSectionsAndStructuresAndClose() throws Exception {
        openHomeFromDrawer();
        final List<String> queued = new ArrayList<String>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                queued.add(((SectionDto) intent.getSerializableExtra("belnoDexPlatformJobServiceConnectorSectionExtra")).getSectionId());
            }
        }, new IntentFilter("belnoDexPlatformJobServiceConnectorAddHighToQueueIntentAction"));

        // offline, the job is deferred and the section is shown from what is stored
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(followLink(page(), "platformde://opensection/web"));
        idle();
        assertEquals("web", HistoryManager.getInstance().getCurrent().getSectionId());
        assertEquals("pages/web.html", shadowOf(page()).getLastLoadedUrl());

        // online, the named section is queued for fetching and stays off screen until it is done
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(followLink(page(), "platformde://opensection/home"));
        // a second tap within a second is ignored
        assertTrue(followLink(page(), "platformde://opensection/home"));
        idle();
        assertEquals("[home]", queued.toString());
        assertEquals("web", HistoryManager.getInstance().getCurrent().getSectionId());

        // a relative structure not stored yet is asked of the relative service
        assertTrue(followLink(page(), "platformde://structure/match/live"));
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!RelativeService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals("match/live", service.getStringExtra("relativeId"));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG) != null);
        // it fails: the wait ends and the section stays
        Robolectric.buildService(RelativeService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 400 && activity.getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG) != null; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.TAG));
        assertEquals("web", HistoryManager.getInstance().getCurrent().getSectionId());

        assertTrue(followLink(page(), "platformde://closesection"));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromASectionShownOverAnotherShowsTheOneBelow() throws Exception {
        openHomeFromDrawer();
        StructureStore.saveObject(activity, "relative_offers", XmlModelParser.parse(StructureDto.class, "<structure><sections>"
                + "<section id='offers'><sectionTitle>Offerte</sectionTitle><pages><page id='o1' type='webview'>"
                + "<content path='pages/offers.html'/></page></pages></section></sections></structure>"));
        String link = "platformde://structure/relative/offers";
        assertTrue(followLink(page(), link));
        idle();
        assertEquals("Offerte", activity.getTitle().toString());
        activity.onBackPressed();
        idle();
        assertEquals("Home", activity.getTitle().toString());
        assertEquals("home", HistoryManager.getInstance().getCurrent().getSectionId());

        // a second tap within a second is taken for a double tap
        Thread.sleep(1000);
        assertTrue(followLink(page(), link));
        idle();
        assertEquals("Offerte", activity.getTitle().toString());
    }

    /** Back from the background, a toggle shows one loading dialog, not one per start. */
    @Test
    public void restartedLauncherShowsOneLoadingDialog() {
        launcher.pause().stop().restart().resume();
        new PlatformBroadcaster(activity).sendToggle(true);
        idle();
        int dialogs = 0;
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            dialogs += LoadingDialogFragment.TAG.equals(fragment.getTag()) ? 1 : 0;
        }
        assertEquals(1, dialogs);
    }

    /** The sections shown are tagged as screens in the analytics session. */
    @Test
    public void shownSectionsAreTaggedAsScreens() {
        openHomeFromDrawer();
        showCover();
        Object session = ReflectionHelpers.getStaticField(com.belnodex.platform.util.AnalyticsManager.class, "session");
        List<Map<String, String>> events = ReflectionHelpers.getField(session, "events");
        assertEquals("home", events.get(events.size() - 2).get("event"));
        assertEquals("cover", events.get(events.size() - 1).get("event"));
    }

    private ShadowActivity.IntentForResult showCover() {
        ProcessingContext result = new ProcessingContext();
        result.setSection(DocumentStore.getInstance().getSection(0));
        new PlatformBroadcaster(activity).sendSectionCompleted(result);
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoCoverActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);
        return started;
    }

    @Test
    public void coverClosedOpensCurrentSectionAndBackLeaves() {
        ShadowActivity.IntentForResult started = showCover();
        assertFalse(activity.getActionBar().isShowing());

        ActivityController<VideoCoverActivity> coverScreen = Robolectric.buildActivity(VideoCoverActivity.class, started.intent).setup();
        VideoCoverActivity cover = coverScreen.get();
        WebView overlay = (WebView) cover.findViewById(ResourceIds.ViewIds.web_overlay_view);
        assertTrue(followLink(overlay, "platformde://close"));
        idle();
        assertTrue(cover.isFinishing());
        assertEquals(1002, shadowOf(cover).getResultCode());

        // the finishing cover leaves the front before its caller gets the result
        coverScreen.pause();
        shadowOf(activity).receiveResult(started.intent, 1002, null);
        idle();
        // the first section after the cover, from DocumentStore's one-past index
        assertEquals("web", HistoryManager.getInstance().getCurrent().getSectionId());
        assertTrue(activity.getActionBar().isShowing());
        assertFalse(activity.isFinishing());

        started = showCover();
        cover = Robolectric.buildActivity(VideoCoverActivity.class, started.intent).setup().get();
        // started over its caller, in the caller's task
        shadowOf(cover).setIsTaskRoot(false);
        cover.onBackPressed();
        idle();
        assertEquals(1003, shadowOf(cover).getResultCode());
        shadowOf(activity).receiveResult(started.intent, 1003, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageBridgeKeepsLoginAndMailsCrashLog() throws Exception {
        openHomeFromDrawer();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("A1000029E3F6B1");
        // each link asks the page for its values, to be handed back to the bridge
        String[][] links = {
                {"platformde://login/logindone", "Android.JSgetLoginResult(parseGetVars())"},
                {"platformde://registration/done", "Android.JSgetRegistrationDoneResult(parseGetVars())"},
                {"platformde://mailsharing/'bar'/'Gazzetta%20Bar'/'Da%20leggere'", "Android.JSsendMailSharing('Gazzetta Bar', 'Da leggere', getMailBody('bar'))"},
                {"platformde://selfcaremail", "Android.JSsendSelfcareMail(parseGetSelfcareVars())"},
                {"platformde://getUdid", "setUdid(\"A1000029E3F6B1\")"}};
        for (String[] link : links) {
            assertTrue(followLink(page(), link[0]));
            idle();
            assertEquals("javascript:" + link[1], shadowOf(page()).getLastLoadedUrl());
        }
        WebViewController bridge = (WebViewController) shadowOf(page()).getJavascriptInterface("Android");

        // the login page's variables
        bridge.JSgetLoginResult("{\"done\":\"login/logindone\",\"email\":\"mario.rossi@example.com\",\"runaid\":\"1001\",\"token\":\"t1\"}");
        assertTrue(((LoginController) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformUserManager")).hasLoginDto());

        ((LogWrapper) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformLogManager")).setDebugEnabled(true);
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (RuntimeException forwarded) {
            // the crash goes on to the handler installed before the platform's
        }
        File crashLog = new CrashLogStorage(activity).getCrashLogFile();
        assertTrue(crashLog.length() > 0);

        bridge.JSsendSelfcareMail("{'appName':'GazzettaBar','subject':'Aiuto','mailBody':'Non va','recipient':'care@example.com'}");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("care@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Aiuto", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Non va") && body.contains("GazzettaBar") && body.contains("belnodex_crash_log.log"));
        assertEquals(Uri.fromFile(crashLog), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
