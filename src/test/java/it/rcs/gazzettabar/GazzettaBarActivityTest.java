/*
 * Starts the launcher with external storage mounted. It then reads, in order, the services it
 * asked to start: first SyncService, with the actionToSync extra set to syncAllData, then
 * JobService. It also checks that the config URL label and the map manager's shop title were set
 * from the app's string resources.
 */
package it.rcs.gazzettabar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.conf.SyncService;
import com.belnodex.platform.cor.job.JobService;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.ShopDataFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/** The launcher configures the platform from its settings, starting the sync and the job service. */
@RunWith(RobolectricTestRunner.class)
public class GazzettaBarActivityTest {

    @Test
    public void launcherConfiguresThePlatform() {
        // External storage is reported as mounted before the launcher starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<GazzettaBarActivity> controller = Robolectric.buildActivity(GazzettaBarActivity.class).setup();
        GazzettaBarActivity activity = controller.get();

        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedService takes start intents off a queue in the order they were made, so
        // the first call returns the sync.
        Intent sync = application.getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals("syncAllData", sync.getStringExtra("actionToSync"));
        // The second call returns the start made after the sync, which must be JobService.
        assertEquals(JobService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.config_url), ConfigTypes.Labels.url);
        // The manager is looked up by its registry key and cast to the fetcher type.
        ShopDataFetcher shops = (ShopDataFetcher) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformMapManager");
        assertEquals(activity.getString(R.string.shop_search_url), shops.getShop().getTitle());
        // The launcher is destroyed so nothing stays running after the test.
        controller.pause().stop().destroy();
    }
}
