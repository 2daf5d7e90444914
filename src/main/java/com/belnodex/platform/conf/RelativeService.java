package com.belnodex.platform.conf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnodex.platform.PathTranslator;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.net.RequestExecutor;
import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;
import com.belnodex.platform.structure.StructureStore;
import com.belnodex.platform.util.XmlModelParser;

/**
 * Started service that downloads a relative structure file and saves it under the relative id. It
 * reports success or failure through the broadcaster and stops itself after either outcome.
 */
public class RelativeService extends Service {

    private PlatformBroadcaster reporter;
    private String relativeId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The broadcaster is created before any start command, so the error handlers can always
        // use it.
        reporter = new PlatformBroadcaster(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Requires a "relativeId" extra; if it is missing, the translate and replace calls fail on
        // null.
        relativeId = intent.getStringExtra("relativeId");
        // The path is translated before the slashes are replaced, so the URL uses the original id.
        String url = PathTranslator.getInstance().translatePath(relativeId);
        // Slashes become underscores so the id is usable as a storage key, e.g. "a/b" becomes
        // "a_b".
        relativeId = relativeId.replace("/", "_");
        downloadStructure(url, relativeId);

        // Not restarted if killed, so an interrupted download is simply lost.
        return START_NOT_STICKY;
    }

    /**
     * Handles any error passing the report to the broadcaster and shutting down
     * the service
     *
     * @param t the exception thrown
     */
    private void handleError(Throwable t) {
        AppLog.logException("TAG_COR_PROCESSING", t);
        reporter.sendConfigurationFailMessage(t.getMessage());
        stopSelf();
    }

    /**
     * Handles http errors passing the report to the broadcaster and shutting down
     * the service
     *
     * @param status http status received on failure
     */
    private void handleHttpError(int status) {
        // Reports only the numeric status as the failure message.
        reporter.sendConfigurationFailMessage(String.valueOf(status));
        stopSelf();
    }

    /**
     * Downloads the relative structure file
     *
     * @param structureUrl the url of the remote structure file
     * @param id the storage id of this start's structure; the field holds the latest start's id
     */
    private void downloadStructure(String structureUrl, final String id) {
        AppLog.logDebug("TAG_COR_PROCESSING", "DOWNLOADING RELATIVE STRUCTURE FILE " + structureUrl);
        // Exactly one of the three callbacks ends the service, each through stopSelf.
        RequestExecutor.getInstance().downloadFile(structureUrl, new ResponseCallback() {
            @Override
            public void onDownloadStatus(int responseCode) {
                AppLog.logDebug("TAG_COR_PROCESSING", "RELATIVE STRUCTURE FILE DOWNLOADED WITH ERROR " + responseCode);
                handleHttpError(responseCode);

            }

            @Override
            public void onDownloadFailure(Throwable t) {
                AppLog.logDebug("TAG_COR_PROCESSING", "RELATIVE STRUCTURE FILE DOWNLOADED WITH ERROR " + t.getMessage());
                handleError(t);
            }

            @Override
            public void onDownloadSuccess(RequestOptions response) {
                AppLog.logDebug("TAG_COR_PROCESSING", "RELATIVE STRUCTURE FILE DOWNLOADED WITH SUCCESS");
                try {
                    saveStructure(response, id);
                    // Success is broadcast only after the structure has been parsed and saved.
                    reporter.sendConfigurationSuccessRelativeId(id);
                    stopSelf();

                } catch (Exception e) {
                    handleError(e);
                }
            }
        });
    }

    /**
     * Parses the downloaded relative structure and stores it under the relative id
     *
     * @param response server response
     * @param id the storage id of the structure
     */
    private void saveStructure(RequestOptions response, String id) throws Exception {
        AppLog.logDebug("TAG_COR_PROCESSING", "SAVING RELATIVE STRUCTURE FILE");
        try {
            StructureDto structure = XmlModelParser.parse(StructureDto.class, response.getBody());
            StructureStore.saveObject(this, id, structure);
            AppLog.logDebug("TAG_COR_PROCESSING", "RELATIVE STRUCTURE FILE PARSED WITH SUCCESS (ID: " + id + "): " + structure);
        } catch (Exception e) {
            AppLog.logException("TAG_COR_PROCESSING", e);
            AppLog.logDebug("TAG_COR_PROCESSING", "SAVING RELATIVE STRUCTURE FILE WITH ERROR " + e.getMessage());
            // Rethrown so the caller sends the failure broadcast instead of the success one.
            throw e;
        }
    }
}
