package com.belnodex.platform.net;

import com.belnodex.platform.net.http.RequestSettings;
import com.belnodex.platform.net.request.AutoLoginRequest;
import com.belnodex.platform.net.request.BeaconRequest;
import com.belnodex.platform.net.request.DownloadFileRequest;
import com.belnodex.platform.net.request.JsonRequest;
import com.belnodex.platform.net.request.LocationSearchRequest;
import com.belnodex.platform.net.request.RecoverPasswordRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Request executor that uses threads.
 */
public class RequestExecutor {
    /**
     * Created lazily by getInstance and kept for the life of the process; the worker pool it owns
     * is never shut down.
     */
    private static RequestExecutor instance;
    
    /**
     * Static, so every request and every caller share one cookie jar for as long as the class is
     * loaded.
     */
    protected static final CookieStore cookieStore = new BasicCookieStore();

    private ExecutorService workerPool;
    /**
     * Nothing here submits to this executor, so every request runs on the two-thread worker pool
     * and requests are not ordered.
     */
    private ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    
    private RequestExecutor() {
        initWorkerPool();
    }
    
    /**
     * Inits the worker pool.
     */
    private void initWorkerPool() {
        // At most two requests run at once; further ones wait in the pool's queue in submission
        // order.
        workerPool = Executors.newFixedThreadPool(2, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                // Minimum priority so network work yields CPU to the UI and other threads.
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
        });
    }

    /**
     * Gets one instance.
     * @return the instance.
     */
    public static RequestExecutor getInstance() {
        // The check and the assignment are not synchronized, so two threads calling at the same
        // time can each build an executor with its own pool.
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    /**
     * Downloads file without authorization.
     * @param url the url to download.
     * @param callback the callback to handle the result.
     */
    public void downloadFile(String url, ResponseCallback callback) {
        // Null etag and date make the GET unconditional, so a 200 always counts as modified.
        workerPool.execute(new DownloadFileRequest(url, null, null, callback));
    }

    /**
     * Downloads file with authorization.
     * @param url the url to download.
     * @param etag the etag for this file (If it has one).
     * @param lastModifiedDate the date for this file (if it has one).
     * @param callback the callback to handle the result.
     */    
    public void downloadFileWithAuth(String url, String etag, String lastModifiedDate, ResponseCallback callback) {
        workerPool.execute(new DownloadFileRequest(url, etag, lastModifiedDate, callback));
    }


    /**
     * Searchs for locations.
     * @param url the url to search.
     * @param latitude the latitude.
     * @param longitude the longitude.
     * @param radius the radius.
     * @param callback the callback to handle the result.
     * @param httpSettings the settings to execute the request.
     */    
    public void searchLocations(String url, String latitude, String longitude, String radius, RequestSettings httpSettings,
            ResponseCallback callback) {
        workerPool.execute(new LocationSearchRequest(url, latitude, longitude, radius, httpSettings, callback));
    }

    /**
     * Executes the Auto Login.
     * @param url the url to login.
     * @param username the username.
     * @param password the password.
     * @param appId the application id.
     * @param callback the callback to handle the result.
     * @param httpSettings the settings to execute the request.
     */    
    public void autoLogin(String url, String username, String password, String appId, RequestSettings httpSettings,
            ResponseCallback callback) {
        // Inits the component.
        workerPool.execute(new AutoLoginRequest(url, username, password, appId, httpSettings, callback));
    }

    /**
     * Tells the platform to recover the password of the user.
     * 
     * @param url the service url.
     * @param username the username.
     * @param appId the application id.
     * @param httpSettings the http settings initialization.
     * @param callback the callback with the result of the request.
     */
    public void recoverPassword(String url, String username, String appId, RequestSettings httpSettings,
            ResponseCallback callback) {
        workerPool.execute(new RecoverPasswordRequest(url, username, appId, httpSettings, callback));
    }

    /**
     * Fetches a generic file.
     * @param url the url to fetch.
     * @param callback the callback to handle the result.
     */
    public void fetchFile(String url, ResponseCallback callback) {
        // Same request as downloadFile; both send no etag or date.
        workerPool.execute(new DownloadFileRequest(url, null, null, callback));
    }
    
    /**
     * Fetches a JSON file.
     * @param url the url to fetch.
     * @param httpSettings the settings to execute the request.
     * @param callback the callback to handle the result.
     */
    public void fetchJson(String url, RequestSettings httpSettings, ResponseCallback callback) {
    	workerPool.execute(new JsonRequest(url, httpSettings, callback));
    }
    
    /**
     * Fetches a beacon status.
     * @param url the url to fetch.
     * @param uuid the uuid.
     * @param minor the minor.
     * @param major the major.
     * @param httpSettings the settings to execute the request.
     * @param callback the callback to handle the result.
     */
    public void queryBeacon(String url, String uuid, int minor, int major, RequestSettings httpSettings, ResponseCallback callback) {
    	// The request only builds the query string; minor and major go out as decimal ints.
    	workerPool.execute(new BeaconRequest(url, uuid, minor, major, httpSettings, callback));
    }
}
