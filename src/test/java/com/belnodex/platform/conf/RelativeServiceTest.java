package com.belnodex.platform.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.broadcast.RelativeStatusReceiver;
import com.belnodex.platform.cor.TaskExecutor;
import com.belnodex.platform.cor.job.JobService;
import com.belnodex.platform.cor.job.JobServiceTest;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.storage.ProductionStorage;
import com.belnodex.platform.structure.StructureStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * A platformde://structure link's relative structure is fetched through the index, stored and
 * announced, and the page of its first section is made.
 */
@RunWith(RobolectricTestRunner.class)
public class RelativeServiceTest {

    @Test
    public void relativeStructureIsStoredUnderItsIdAnnouncedAndItsPageMade() throws Exception {
        // Port 0 lets the server pick a free port; it answers with files under stubs/standin/data.
        StandInServer server = StandInServer.start(0, new File("stubs/standin/data"));
        Context context = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted, so checks on the storage state in the code under
        // test find it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JobServiceTest.storeWhatTheSyncLeaves(server);
        // Holds one entry per status broadcast: "failed <code>" for a failure, or the received id
        // on success.
        final List<String> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new RelativeStatusReceiver() {
            public void onRelativeFailed(String errorCode) { results.add("failed " + errorCode); }
            public void onRelativeIdReceived(String id) { results.add(id); }
        }, new IntentFilter("belnoDexPlatformRelativeStatusIntentAction"));

        // The second command, with startId 2, goes to the same service instance before the looper
        // is idled, so both requests are in flight together.
        Robolectric.buildService(RelativeService.class, new Intent().putExtra("relativeId", "relative/offers")).create().startCommand(0, 1)
                // another link, to a structure the index lacks, before the first download is back
                .withIntent(new Intent().putExtra("relativeId", "relative/missing")).startCommand(0, 2);
        // Waits up to 400 rounds of 25 ms, about 10 s, until two outcomes have been recorded.
        for (int i = 0; i < 400 && results.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The link "relative/offers" is announced as the id "relative_offers". Passing results as
        // the message shows on failure what did arrive; the outcome for the missing structure is
        // not asserted.
        assertTrue(results.toString(), results.contains("relative_offers"));
        SectionDto offers = StructureStore.loadStructureFile(context, "relative_offers").getSections().get(0);
        assertEquals("offers", offers.getSectionId());

        // the launcher queues the first section of the structure
        ServiceController<JobService> jobs = Robolectric.buildService(JobService.class).create();
        File html = new ProductionStorage(context).getHtmlFile(offers, offers.getPages().get(0));
        new PlatformBroadcaster(context).sendAddHighToQueue(offers, true);
        // The loop ends once the file exists and no task is running, or after about 10 s.
        for (int i = 0; i < 400 && (!html.exists() || TaskExecutor.getInstance().isRunning()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The service and the server are released before the last check, which reads only the
        // local file.
        jobs.destroy();
        server.stop();
        assertTrue(html.exists() && new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8).contains("Risultati, classifiche e commenti."));
    }
}
