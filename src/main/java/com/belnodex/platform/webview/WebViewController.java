/*
 * Sets up a WebView with a CustomWebViewClient and exposes this object to page scripts as
 * "Android". Most page interactions are round trips. A Java trigger such as sendLoginResult loads
 * a javascript: URL that calls a page function and passes its result back to one of the
 * @JavascriptInterface methods, such as JSgetLoginResult or JSplayVideo. WebView runs those
 * interface methods on a background thread, so work that reaches the navigation manager is posted
 * to mainHandler. videoCallback is state shared between startVideo, which sets it, and
 * JSplayVideo, which reads it, so startVideo must run first.
 */
package com.belnodex.platform.webview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.LoginController;
import com.belnodex.platform.manager.NavigationManager;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.model.dto.IRcsUrl;
import com.belnodex.platform.model.dto.SelfcareVarsDto;
import com.belnodex.platform.model.dto.UserLoginDto;
import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.facebook.FacebookLoginHelper;
import com.belnodex.platform.storage.CrashLogStorage;
import com.belnodex.platform.util.DeviceUtils;
import com.belnodex.platform.util.EmailIntentHelper;
import com.belnodex.platform.util.JsonMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Configures the internal webview and bridges calls between JavaScript and the app.</p>
 */
public class WebViewController {

    /**
     * webView.
     */
    private WebView webView;

    /**
     * Local var for webViewClient.
     */
    private CustomWebViewClient webViewClient;

    /**
     * Controller for the link opening.
     */
    private UrlInterceptor urlInterceptor;

    /**
     * Android context.
     */
    private Context context;

    /**
     * Passed through to the client. When true, file URLs containing /themes/ are served from the
     * staging template folder.
     */
    private boolean useLocalThemes;

    /**
     * Navigation manager.
     */
    private NavigationManager navigationManager;

    /**
     * facebookLoginHelper object.
     */
    private FacebookLoginHelper facebookLoginHelper = new FacebookLoginHelper();

    /**
     * Null until startVideo stores the callback that JSplayVideo then uses.
     */
    private VideoCallback videoCallback;

    /**
     * VideocallBack interface.
     */
    public interface VideoCallback {
        /**
         * Receives the value that the page's getPathVideo() returns.
         */
        void onPlayVideo(String url);
    }

    /**
     * One map is shared by every loadUrl call, so the headers put into it stay for all later
     * loads.
     */
    private HashMap<String, String> extraHeaders = new HashMap<>();
    /**
     * A Handler built with no Looper binds to the constructing thread's looper. The controller
     * must be created on the main thread for posted work to run there.
     */
    private Handler mainHandler = new Handler();

    /**
     * Constructor for WebviewController.
     * @param context Android context
     * @param webView Webview
     * @param navigationPathListener Link listener
     */
    public WebViewController(final Context context, final WebView webView,
                             final UrlInterceptor navigationPathListener, boolean useLocalThemes) {
        this.context = context;
        this.webView = webView;
        this.useLocalThemes = useLocalThemes;
        this.urlInterceptor = navigationPathListener;
        // Looked up by name in the application's manager registry. The cast throws
        // ClassCastException if another type is registered under that name.
        navigationManager = (NavigationManager) BaseApplication.getInstance().getManagers().
                getManager("belnoDexPlatformNavigationManager");
        // Must run after the fields above are set, because init reads context, urlInterceptor and
        // useLocalThemes.
        init();
    }

    /**
     * Start up all WebView settings.
     */
    private void init() {
        // The client must exist before configureWebView installs it. In the reverse order,
        // setWebViewClient would receive null.
        createClient(context, urlInterceptor, useLocalThemes);
        configureWebView(webView);
    }

    /**
     * Register client and events handler.
     * @param context The context
     * @param urlInterceptor urlInterceptor
     */
    public void createClient(final Context context, final UrlInterceptor urlInterceptor, boolean useLocalThemes) {
        // Calling this again only replaces the field. The WebView keeps the client installed by
        // init, because only configureWebView installs it.
        webViewClient = new CustomWebViewClient(urlInterceptor, context, useLocalThemes);
    }

    /**
     * Settings.
     * @param webView The web view
     */
    private void configureWebView(final WebView webView) {
        //Activate the webViewClient
        webView.setWebViewClient(webViewClient);
        //Disable zoom
        webView.getSettings().setSupportZoom(false);
        // JavaScript is needed for the javascript: URLs in runJavascript and for the Android
        // bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient());

        // Every @JavascriptInterface method below becomes callable from page scripts as
        // Android.<name>.
        webView.addJavascriptInterface(this, "Android");
    }

    /**
     * Loads an Url into the webView.
     *
     * @param urlToLoad The url
     */
    public void loadUrl(final IRcsUrl urlToLoad) {

        extraHeaders.put("Access-Control-Allow-Origin", "*");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        // The extra headers travel with this request only, not with the subresources the page
        // loads.
        webView.loadUrl(urlToLoad.getUrl(), extraHeaders);
    }

    /**
     * Runs JavaScript on the website.
     *
     * @param javaScriptcode Javascript code
     */
    public void runJavascript(final String javaScriptcode) {
        // No result comes back from loading a javascript: URL. Values are returned through the
        // Android.JS* callbacks instead.
        webView.loadUrl("javascript:" + javaScriptcode);
    }

    /**
     * Asks the page for the video path; the result is passed to the callback.

     * @param autoStart Starts playing immediately when the player has been opened
     * @param callback VideoCallback
     */
    public void startVideo(boolean autoStart, VideoCallback callback) {

        // Stored before the script runs, because the page answers by calling JSplayVideo, which
        // reads this field.
        this.videoCallback = callback;

        runJavascript("Android.JSplayVideo(getPathVideo())");
    }

    /**
     * TRIGGERS the sending of the login result.
     */
    public void sendLoginResult() {
        // The page's parseGetVars() output arrives as a string in JSgetLoginResult.
        runJavascript("Android.JSgetLoginResult(parseGetVars())");
    }

    /**
     * TRIGGERS the sending of the registration result.
     */
    public void sendRegistrationResult() {
        // The result arrives in JSgetRegistrationDoneResult.
        runJavascript("Android.JSgetRegistrationDoneResult(parseGetVars())");
    }

    /**
     * Passes a navigation path to the navigation manager on the main thread.
     *
     * @param uri Uri
     */
    public void postNavigation(final String uri) {

        // Posting moves the call onto the handler's thread, so this method can be called from the
        // bridge's background thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // handle navigation path
                navigationManager.canHandle(uri);
            }
        });

    }

    /**
     * TRIGGERS the sending of a sharing mail built from the uri path segments.
     * @param uri Uri
     */
    public void sendMailShare(Uri uri) {
        // For a Uri with path /promo/me/hi, the segments are promo, me and hi, so mailKey=promo,
        // from=me and sub=hi. Any segment that is missing stays empty.
        List<String> seg = uri.getPathSegments();

        String mailKey = "";
        String from = "";
        String sub = "";

        if (seg.size() > 0) {
            mailKey = seg.get(0);
        }

        if (seg.size() > 1) {
            from = seg.get(1);
        }

        if (seg.size() > 2){
            sub = seg.get(2);
        }

        // With the example above, this runs Android.JSsendMailSharing(me, hi, getMailBody(promo)),
        // with each segment inserted as written.
        runJavascript("Android.JSsendMailSharing(" + from + ", " + sub + ", getMailBody(" + mailKey + "))");
    }

    /**
     * TRIGGERS the sending of a Selfcare Mail.
     */
    public void sendSelfcareMailFromUri(Uri eMailUri) {
        // The page's parseGetSelfcareVars() output arrives in JSsendSelfcareMail.
        runJavascript("Android.JSsendSelfcareMail(parseGetSelfcareVars())");
    }

    public void startFacebookLogin() {
        facebookLoginHelper.clickFacebookLogin(context);
    }

    /**
     * TRIGGERS the udid to be set in javascript.
     */
    public void sendUdid() {
        try {
            // ObjectMapper writes the id as a JSON string literal with quotes and escapes, so id
            // abc becomes setUdid("abc").
            runJavascript("setUdid(" + new ObjectMapper().writeValueAsString(DeviceUtils.getDeviceId(context)) + ")");
        } catch (Exception e) {
            // If serialization fails, the error is logged and no script runs.
            AppLog.logError("TAG_FRONT_END",e.getLocalizedMessage());
        }
    }

    /**
     * Sending a eMail.
     * @param recipient Recipient
     */
    @JavascriptInterface
    public void JSsendMailSharing(String recipient, String sub, String body) {

        String[] recipients = {""};

        EmailIntentHelper.sendEmail(context, recipients, sub, body, null, false);
    }

    /**
     * Sending a eMail.
     * @param vars vars
     */
    @JavascriptInterface
    public void JSsendSelfcareMail(String vars) {
        AppLog.logDebug("TAG_FRONT_END", "sendSelfcareMail: " + vars);
        try {
            SelfcareVarsDto selfcareVars = new SelfcareVarsDto();
            // For example, {'subject':'Hi'} becomes {"subject":"Hi"}. A value that itself contains
            // an apostrophe turns into an extra double quote, parsing then fails, and the empty
            // DTO created above is used instead.
            try {
                // single quotes become double quotes so the vars parse as JSON
                selfcareVars = JsonMapper.fromJson(vars.replaceAll("'", "\""), SelfcareVarsDto.class);
            } catch (Exception e) {
                AppLog.logException("TAG_ERROR", e);
            }

            // The capacity of 9 matches the nine entries added below. They are stored in the order
            // they are added.
            List<String> infoParams = new ArrayList<String>(9);

            // Adding all mail parameter in a List
            infoParams.add(DeviceUtils.getDeviceId(context));
            infoParams.add(""); // Phone number is empty
            infoParams.add(selfcareVars.getAppName());
            infoParams.add(DeviceUtils.getOsVersion());
            infoParams.add(DeviceUtils.getDeviceModel());
            infoParams.add(NetUtils.getNetworkType(context));
            infoParams.add(DeviceUtils.getAppVersion(context));
            infoParams.add("");
            infoParams.add("belnodex_crash_log.log");

            selfcareVars.setInfoList(infoParams);

            String subject = selfcareVars.getSubject();
            String body = selfcareVars.getMailBody();
            String[] recipients = {selfcareVars.getRecipient()};
            // The crash log file is attached to the mail.
            File logFile = (new CrashLogStorage(context)).getCrashLogFile();

            EmailIntentHelper.sendEmail(context, recipients, subject, body, logFile, false);

        } catch (Exception e) {
            // Any failure, including one from the DTO or the mail helper, is logged, and no mail
            // is sent.
            AppLog.logError("TAG_FRONT_END",e.getLocalizedMessage());
        }
    }

    /**
     * Parses the page's JSON into a UserLoginDto. On a parse error it keeps an empty DTO, which is
     * still stored in the login controller and dispatched.
     */
    @JavascriptInterface
    public void JSgetLoginResult(String result) {
        try {
            UserLoginDto loginResult = new UserLoginDto();
            ObjectMapper mapper = new ObjectMapper();

            try {
                loginResult = mapper.readValue(result, UserLoginDto.class);
            } catch (JsonGenerationException e) {
                AppLog.logException("TAG_ERROR", e);
            } catch (JsonMappingException e) {
                AppLog.logException("TAG_ERROR", e);
            } catch (IOException e) {
                AppLog.logException("TAG_ERROR", e);
            }

            LoginController userController = (LoginController)
                    BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformUserManager");

            userController.setLoginDto(loginResult);

            // loginResult is reassigned above, so the anonymous Runnable needs this final copy to
            // capture it.
            final UserLoginDto locLoginResult = loginResult;

            // Dispatch runs on the handler's thread because this method is called on the bridge
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    navigationManager.dispatchLogin(locLoginResult);
                }
            });

        } catch (Exception e) {
            AppLog.logError("TAG_FRONT_END", e.getMessage());
        }
    }

    /**
     * Handles registration the same way as login, but parses with JsonMapper. Both methods store
     * the result in the same controller and dispatch the same login event.
     */
    @JavascriptInterface
    public void JSgetRegistrationDoneResult(String result) {
        try {
            UserLoginDto loginResult = new UserLoginDto();

            try {
                loginResult = JsonMapper.fromJson(result, UserLoginDto.class);
            } catch (JsonGenerationException e) {
                AppLog.logException("TAG_ERROR", e);
            } catch (JsonMappingException e) {
                AppLog.logException("TAG_ERROR", e);
            } catch (IOException e) {
                AppLog.logException("TAG_ERROR", e);
            }

            LoginController userController = (LoginController)
                    BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformUserManager");

            userController.setLoginDto(loginResult);

            final UserLoginDto locLoginResult = loginResult;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    navigationManager.dispatchLogin(locLoginResult);
                }
            });

        } catch (Exception e) {

            AppLog.logError("TAG_FRONT_END",e.getLocalizedMessage());
        }
    }

    @JavascriptInterface
    public void JSplayVideo(String value) {
        // Depends on startVideo having set videoCallback before the page calls back.
        videoCallback.onPlayVideo(value);
    }

    /**
     * true sets a transparent color. false removes the background drawable altogether instead of
     * restoring a color.
     */
    public void setTransparentBackground(boolean newState) {
        if (newState) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            webView.setBackground(null);
        }
    }

    /**
     * Forwards the host's lifecycle to the WebView, so call it from the host's onResume.
     */
    public void resumeWebView() {
        webView.onResume();
    }

    /**
     * Forwards the host's lifecycle to the WebView, so call it from the host's onPause.
     */
    public void pauseWebView() {
        webView.onPause();
    }

    @JavascriptInterface
    public void JSsetUDID(String value) {

    }
}
