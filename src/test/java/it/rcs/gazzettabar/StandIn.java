package it.rcs.gazzettabar;

import android.os.Environment;

import java.io.File;
import java.net.BindException;

import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * Starts the stand-in server on the port of the settings resource, waiting while another run holds
 * it, for a device whose external storage is mounted.
 */
final class StandIn {

    static StandInServer start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int attempt = 0; ; attempt++) {
            try {
                return StandInServer.start(18080, new File("stubs/standin/data"));
            } catch (BindException e) {
                // Attempts 0 to 600, 500 ms apart, wait about 5 minutes before the BindException
                // is thrown.
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }
}
