package com.belnodex.platform.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.storage.CrashLogStorage;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Handles URL loads, local theme resources and page events of the internal webview.</p>
 */
public class CustomWebViewClient extends WebViewClient {


    /**
     * Link handler.
     */
    private UrlInterceptor urlInterceptor;

    /**
     * Android context.
     */
    private Context context;

    private boolean useLocalThemes;

    /**
     * The reload throttle time.
     */
    private final long throttleMillis = 1000;

    /**
     * Map for storing visited urls.
     */
    private Map<String, Long> lastLoadTimes = new HashMap<String, Long>();

    /**
     * Constructor for CustomWebViewClient.
     *
     * @param interceptor Url interceptor
     * @param context  Android context
     * @param useLocalThemes Serve theme files from the staging template folder
     */
    public CustomWebViewClient(UrlInterceptor interceptor, Context context, boolean useLocalThemes) {
        this.context = context;
        this.urlInterceptor = interceptor;
        this.useLocalThemes = useLocalThemes;
    }

	/**
	 * Returning null lets the WebView load the request itself. Only rewritten theme requests get a
	 * response from here.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
			String url) {
        AppLog.logDebug("TAG_FRONT_END","WebView to load resource: " + url);
		WebResourceResponse resource = null;
		try {
            if (useLocalThemes) {
                if (url.startsWith("file://") && url.contains("/themes/")) {
                    String path = url.substring(url.indexOf("/themes/"));
                    path = "file://" + (new CrashLogStorage(context)).
                            getFolder(ConfigTypes.Folders.FolderName.FOLDER_STAGING_TEMPLATE).getAbsolutePath()
                            + path;

                    AppLog.logDebug("TAG_FRONT_END", "WebView to load NEW resource: " + path);
                    InputStream localCopy = new URL(path).openStream();
                    // Unknown extensions fall back to text/html.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
                    resource = new WebResourceResponse(mimeType != null ? mimeType : "text/html", "UTF-8", localCopy);
                }
            }
        } catch (Exception exception) {
            // Any failure, such as a missing local file, is logged, and null is returned so the
            // default load goes ahead.
            AppLog.logException("TAG_FRONT_END", exception);
        }
		return resource;
	}

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
       (new PlatformBroadcaster(context)).sendToggle(false);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Handles URL loads and sends them to user who has registered as url listener. Returns true if user handled the
     * event, or if the same URL was loaded again within the throttle time, which is ignored.
     *
     * @param view WebView
     * @param url Url
     * @return True if handled
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        AppLog.logDebug("TAG_FRONT_END","shouldOverrideUrlLoading " + url);

        // The throttle is per url. For the same url at 0 ms and 600 ms the second load is ignored;
        // at 1000 ms it goes through. A different url passes at once.
        Long lastClicked = lastLoadTimes.get(url);
        long now = System.currentTimeMillis();

        boolean result;

        if (lastClicked == null || now - lastClicked >= throttleMillis) {
            lastLoadTimes.put(url, now);
            result = urlInterceptor.handleUrl(url);
        } else {
            // True stops the WebView from loading the repeated url.
            result = true; //clicked too fast, ignored
        }

        return result;

    }

    /**
     * Web view started to load. Logs the url.
     *
     * @param view    Web view
     * @param url     Url
     * @param favicon icon
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AppLog.logDebug("TAG_FRONT_END","onPageStarted " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        AppLog.logDebug("TAG_FRONT_END","onPageFinished " + url);
        (new PlatformBroadcaster(context)).sendToggle(false);
    }

    /**
     * Disables long click and form data saving while resources load.
     *
     * @param view Web view
     * @param url  Url
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        AppLog.logDebug("TAG_FRONT_END","onLoadResource " + url);
        // onLoadResource runs for every resource, so these settings are reapplied on each one.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // disable long click
                return true;
            }
        });
        view.setLongClickable(false);
        view.setHapticFeedbackEnabled(false);

        // disable form data saving
        view.getSettings().setSaveFormData(false);
        view.clearFormData();
        super.onLoadResource(view, url);

    }
}
