package com.belnodex.platform.conf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.broadcast.RelativeStatusReceiver;
import com.belnodex.platform.model.dto.structure.IndexPdeipDto;
import com.belnodex.platform.structure.StructureStore;
import com.belnodex.platform.util.XmlModelParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** J5: a platformde://structure link's relative structure is fetched through the index and stored. */
@RunWith(RobolectricTestRunner.class)
public class RelativeServiceTest {

    @Test
    public void relativeStructureIsStoredUnderItsIdAndAnnounced() throws Exception {
        StandInServer server = StandInServer.start(0, new File("stubs/standin/data"));
        Context context = RuntimeEnvironment.getApplication();
        DocumentStore.getInstance().setIndex(XmlModelParser.parse(IndexPdeipDto.class, "<index><entry key='relative/offers'>http://127.0.0.1:"
                + server.getPort() + "/platform/relative/offers.xml</entry></index>"));
        final List<String> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new RelativeStatusReceiver() {
            public void onRelativeFailed(String errorCode) { results.add("failed " + errorCode); }
            public void onRelativeIdReceived(String id) { results.add(id); }
        }, new IntentFilter("belnoDexPlatformRelativeStatusIntentAction"));

        Robolectric.buildService(RelativeService.class, new Intent().putExtra("relativeId", "relative/offers")).create().startCommand(0, 1);
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        server.stop();

        assertEquals(Arrays.asList("relative_offers"), results);
        assertEquals("offers", StructureStore.loadStructureFile(context, "relative_offers").getSections().get(0).getSectionId());
    }
}
