/*
 * Checks how the launcher looks once its sync has run. UiStyleManager and UxConfigHolder are
 * process-wide singletons, so each test first resets the styles by applying an empty StyleDto. The
 * first test runs the SyncService start intent that the launcher queued and waits for the status
 * broadcast announcing the app UI. It then reads the label and colour of the drawer's first row
 * and the icon URL of the held UX drawer entry. The second test stores a config and an empty
 * structure but no UI file, goes offline, and checks that loadAppUi keeps the built-in menu
 * colour.
 */
package it.rcs.gazzettabar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belnodex.platform.ResourceIds;
import com.belnodex.platform.conf.SyncService;
import com.belnodex.platform.model.dto.config.ConfigDto;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.ui.StyleDto;
import com.belnodex.platform.ui.theme.UiStyleManager;
import com.belnodex.platform.structure.StructureStore;
import com.belnodex.platform.ui.theme.UxConfigHolder;
import com.belnodex.platform.util.XmlModelParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** After the launcher's sync, the served app UI file colours the drawer and the app UX file is held. */
@RunWith(RobolectricTestRunner.class)
public class AppLookTest {

    @Test
    public void servedUiColoursTheDrawerAndUxIsHeld() throws Exception {
        // The server is stopped in the finally block below, even when an assertion fails.
        StandInServer server = StandIn.start();
        // the styles start from the built-in defaults
        UiStyleManager.getInstance().applyStyle(new StyleDto());
        // setup() takes the launcher through create, start and resume, which queues the
        // SyncService start.
        ActivityController<GazzettaBarActivity> controller = Robolectric.buildActivity(GazzettaBarActivity.class).setup();
        GazzettaBarActivity activity = controller.get();
        // Keeps only the status intents that carry the app-UI-available extra.
        final List<Intent> uiAvailable = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("belnoDexPlatformAppUiAvailableIntentExtra")) {
                    uiAvailable.add(intent);
                }
            }
        }, new IntentFilter("belnoDexPlatformConfigurationStatusIntentAction"));
        try {
            // getNextStartedService takes the sync intent the launcher asked for. Robolectric does
            // not run services by itself, so the service is built from that intent and its command
            // is run here.
            Robolectric.buildService(SyncService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            // At most 400 rounds of 25 ms, roughly 10 s, waiting for the UI-available broadcast.
            for (int i = 0; i < 400 && uiAvailable.isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more pass runs any work posted after the broadcast, such as the drawer update.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(uiAvailable.isEmpty());

            ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
            // Builds row 0 afresh from the adapter, with no view to reuse, and reads its label.
            TextView group = (TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(ResourceIds.ViewIds.tv_label);
            assertEquals("Notizie", group.getText().toString());
            // The label colour comes from the served UI file, not from the reset defaults.
            assertEquals(Color.parseColor("#FFCC00"), group.getCurrentTextColor());
            // The drawer entries are held in UxConfigHolder; the first one's icon URL points at
            // the server's platform folder.
            assertEquals("http://127.0.0.1:18080/platform/icon_menu.png", UxConfigHolder.getInstance().getDrawerEntries().get(0).getIconUrl());
        } finally {
            // The launcher is taken through pause, stop and destroy before the server stops.
            controller.pause().stop().destroy();
            server.stop();
        }
    }

    /** Offline, with structures stored but no UI file yet, the built-in styles stay. */
    @Test
    public void offlineWithoutStoredUiKeepsTheDefaults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A minimal config, the structure file name and an empty structure are stored so the
        // launcher finds local data and needs no sync to start.
        StructureStore.saveObject(context, "configFilename", XmlModelParser.parse(ConfigDto.class, "<config/>"));
        StructureStore.setStructureFilename(context, "structure.xml");
        StructureStore.saveObject(context, "structure.xml", new StructureDto());
        // A null active network makes the device offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UiStyleManager.getInstance().applyStyle(new StyleDto());
        ActivityController<GazzettaBarActivity> controller = Robolectric.buildActivity(GazzettaBarActivity.class).setup();
        // No UI file has been stored, so loading the app UI leaves the reset styles in place.
        UiStyleManager.getInstance().loadAppUi();
        // The menu background keeps its built-in colour.
        assertEquals(Color.parseColor("#2B2B2B"), UiStyleManager.getInstance().getColor("ui.menu.background.color"));
        controller.pause().stop().destroy();
    }
}
