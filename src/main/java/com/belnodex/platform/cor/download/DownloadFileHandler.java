/*
 * Performs a conditional HTTP GET using the URL, ETag and last-modified time from the incoming
 * message's headers, and forwards a new message whose headers are the resulting request options.
 * downloadFile turns the response status into those options, while handle adds a per-instance
 * attempt limit and sends storage and status failures to the context listener. When the limit is
 * reached or a failure occurs, nothing is forwarded, so the run stops at this handler.
 */
package com.belnodex.platform.cor.download;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.exception.StatusCodeException;
import com.belnodex.platform.exception.StorageException;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadFileHandler extends ChainHandler<ChainMessage, ChainMessage> {

    public static final String TAG = DownloadFileHandler.class.getSimpleName();

    /////////////////////////////////////////////////////////////////////
    //
    // Public:
    //
    /////////////////////////////////////////////////////////////////////

    public DownloadFileHandler(int attempts) {
        super();
        this.attemptsLeft = attempts;
    }

    @Override
    public void handle(ChainMessage message, HandlerContext context) {
        // Example: built with 2, the first two successful calls download and forward, and the
        // third reports the limit. A negative start value never equals zero, so it never stops the
        // handler.
        if(attemptsLeft == 0) {
            // The throwable argument is null because no exception caused this error.
            context.getListener().onError(getName(), "MAX DOWNLOAD ATTEMPTS NUMBER REACHED", null);
        } else {
            try {
                RequestOptions options = downloadFile(message.getHeaders().getUrl(), message.getHeaders().getEtag(),
                        message.getHeaders().getLastModified());
                // Only a download that returns normally uses up an attempt; a thrown exception
                // leaves the count unchanged.
                attemptsLeft--;
                // The forwarded message is new and holds only the options as headers, so other
                // fields of the incoming message, such as its cache file, are not passed on.
                ChainMessage newMessage = new ChainMessage();
                newMessage.setHeaders(options);
                forward(newMessage, context);
            } catch (StorageException e) {
                context.getListener().onError(getName(), e.getMessage(), e);
            } catch (StatusCodeException e) {
                context.getListener().onError(getName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Returns options carrying the URI in the url and the status in the status code: 200 with a
     * parsed body, or 304 when nothing changed.
     */
    public RequestOptions downloadFile(String uri, String eTag, String lastModifiedTime)
            throws StorageException, StatusCodeException {

        AppLog.logDebug(TAG, "downloadFile: " + uri);
        RequestOptions options;
        DefaultHttpClient client = NetUtils.createHttpClient();
        HttpGet get = NetUtils.createConditionalGet(uri, lastModifiedTime, eTag);
        HttpResponse resp;
        try {
            resp = client.execute(get);
            // isModified takes the request's ETag and time along with the response, so a 200 can
            // still be judged unchanged.
            boolean modified = NetUtils.isModified(eTag, lastModifiedTime, resp);
            StatusLine status = resp.getStatusLine();
            if (status.getStatusCode() == HttpStatus.SC_OK) {
                if (modified) {
                    options = NetUtils.parseResponse(resp);
                    options.setUrl(uri);
                    options.setStatusCode(status.getStatusCode());
                    AppLog.logDebug("SmartFileDownloaderCommand", "downloadFile uri (SUCCESS): " + uri);
                } else {
                    // A 200 judged unchanged is reported as 304 without parsing the body, matching
                    // what a real 304 produces below.
                    options = new RequestOptions();
                    options.setUrl(uri);
                    options.setStatusCode(HttpStatus.SC_NOT_MODIFIED);
                    AppLog.logDebug("SmartFileDownloaderCommand", "downloadFile uri (SUCCESS): " + uri);
                }
            } else if (status.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                options = new RequestOptions();
                options.setUrl(uri);
                options.setStatusCode(status.getStatusCode());
                AppLog.logDebug("SmartFileDownloaderCommand", "downloadFile uri (SUCCESS): " + uri);
            } else {
                // Any other status, for example 404 or 500, becomes a StatusCodeException carrying
                // that code.
                AppLog.logDebug("SmartFileDownloaderCommand", "downloadFile uri (FAILED): " + uri);
                throw new StatusCodeException(status.getStatusCode() );
            }
        } catch (ClientProtocolException e) {
            // Protocol and IO failures from execute are both rethrown as StorageException, so
            // handle reports them the same way.
            AppLog.logDebug("SmartFileDownloaderCommand", "downloadFile uri (FAILED): " + uri);
            throw new StorageException(e);
        } catch (IOException e) {
            AppLog.logDebug("SmartFileDownloaderCommand", "downloadFile uri (FAILED): " + uri);
            throw new StorageException(e);
        } finally {
            // Each call has its own client; shutting it down releases its connection.
            client.getConnectionManager().shutdown();
        }
        return options;
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Field:
    //
    /////////////////////////////////////////////////////////////////////
    private int attemptsLeft;
}
