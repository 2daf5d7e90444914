package com.belnodex.platform.net.request;

import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.net.request2.BaseRequest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

/**
 * Downloads a file (authenticated or not).
 */
public class DownloadFileRequest extends BaseRequest {

    public final static String TAG = DownloadFileRequest.class.getSimpleName();
    private String etag;
    private String lastModified;
    protected ResponseCallback callback;

    /**
     * Instantiates a new command.
     * 
     * @param url
     *            the url.
     * @param etag
     *            the etag (can be null).
     * @param lastModified
     *            the last modified date (can be null).
     * @param callback
     *            the response callback.
     */
    public DownloadFileRequest(String url, String etag, String lastModified, final ResponseCallback callback) {
        super(url);

        this.etag = etag;
        this.lastModified = lastModified;
        this.callback = callback;
    }

    private void logResult(RequestOptions options) {
        AppLog.logBytes("TAG_GENERIC", options.getBody());
    }

    @Override
    public void run() {
        AppLog.logDebug(TAG, "downloadFile: " + url);
        try {

            // Null etag or date presumably add no condition header, which makes this a plain GET.
            HttpResponse httpResponse = httpClient.execute(NetUtils.createConditionalGet(url, lastModified, etag));
            StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                // A 200 is checked again against the sent etag and date, because a server may skip
                // the condition and still send an unchanged file.
                if (NetUtils.isModified(etag, lastModified, httpResponse)) {
                    RequestOptions options = NetUtils.parseResponse(httpResponse);
                    // The URL is stored so the handler knows which file this is.
                    options.setUrl(url);
                    options.setStatusCode(HttpStatus.SC_OK);
                    logResult(options);
                    // Unlike the other requests, callbacks here run directly on the worker thread
                    // and do not go through post().
                    callback.onDownloadSuccess(options);
                } else {
                    RequestOptions options = new RequestOptions();
                    // The etag and date are kept here, so the caller can reuse its cached copy.
                    options.setEtag(etag);
                    options.setLastModified(lastModified);
                    options.setUrl(url);
                    options.setStatusCode(HttpStatus.SC_NOT_MODIFIED);
                    callback.onDownloadNotModified(options);
                }
            } else if (statusLine.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                RequestOptions options = new RequestOptions();
                options.setEtag(etag);
                options.setLastModified(lastModified);
                options.setUrl(url);
                options.setStatusCode(HttpStatus.SC_NOT_MODIFIED);
                callback.onDownloadNotModified(options);
            } else {
                callback.onDownloadStatus(statusLine.getStatusCode());
            }
        } catch (Throwable e) {
            // A null callback throws here, on the worker thread, and that exception is not caught.
            callback.onDownloadFailure(e);
        }
    }
}
