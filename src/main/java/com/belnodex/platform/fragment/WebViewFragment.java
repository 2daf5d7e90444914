/*
 * Hosts a web view whose page asks the app for native actions through platformde URLs. onCreate
 * reads the URL and resolve flag from the arguments and gets the navigation manager, onCreateView
 * inflates the layout and finds the web view, and onActivityCreated wraps that view in a
 * WebViewController and loads the URL. handleUrl first lets the navigation manager claim a URL,
 * then matches the platformde schemes in a fixed order, posting most actions to a Handler.
 * onToggle resumes or pauses the controller, and onResume makes the controller the navigation
 * manager's listener.
 */
package com.belnodex.platform.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnodex.platform.R;
import com.belnodex.platform.customview.ObservableWebView;
import com.belnodex.platform.webview.UrlInterceptor;
import com.belnodex.platform.webview.WebViewController;
import com.belnodex.platform.fragment.dialog.BaseFragment;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.NavigationManager;
import com.belnodex.platform.model.dto.IRcsUrl;

import java.util.HashMap;

public class WebViewFragment extends BaseFragment implements UrlInterceptor, OnToggleListener {

    public static String TAG = WebViewFragment.class.getName();

    private WebViewController webViewController;
    private View rootView;

    private HashMap<String, String> parameters = new HashMap<>();
    private NavigationManager navigationManager;

    private ObservableWebView webView;
    private IRcsUrl url;
    private boolean resolvePath;

    /**
     * The URL type must be Serializable, since it is stored with putSerializable and cast back in
     * onCreate.
     */
    public static WebViewFragment newInstance(IRcsUrl url, boolean resolvePath) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("webUrl", url);
        bundle.putBoolean("resolve_path", resolvePath);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        url = (IRcsUrl) getArguments().getSerializable("webUrl");
        resolvePath = getArguments().getBoolean("resolve_path");
        navigationManager = (NavigationManager) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformNavigationManager");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has set webView, so the controller wraps the inflated view;
        // onToggle and onResume then use this controller.
        webViewController = new WebViewController(getActivity(), webView, this,resolvePath);
        webViewController.loadUrl(url);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_webview, null);
        webView = (ObservableWebView) rootView.findViewById(R.id.webView1);

        return rootView;
    }
    @Override
    public void onToggle(boolean onPdfReader) {

        // PdfReaderFragment sends false after opening a PDF, which pauses this web view.
        if (onPdfReader)
                webViewController.resumeWebView();
        else
                webViewController.pauseWebView();

    }
    @Override
    public void onResume() {
        super.onResume();
        ((NavigationManager) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformNavigationManager")).setListener(webViewController);
    }

    // Returns true when the URL was consumed by the navigation manager or by one of the platform schemes
    @Override
    public boolean handleUrl(final String url) {
        // The navigation manager gets the first chance; when it can handle the URL, this returns
        // true without checking any platformde scheme.
        if (!navigationManager.canHandle(url)) {
            if (url.startsWith("platformde://structure")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                String sectionId = url.replace("platformde://structure/", "");
                getAppActivity().openStructureSection(sectionId);
                return true;
            } else if (url.contains("platformde://video/") && !url.contains("platformde://video/loop")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                webViewController.startVideo(false, new WebViewController.VideoCallback() {
                    @Override
                    public void onPlayVideo(String url) {

                    }
                });
                return true;
            }
            else if (url.contains("platformde://video/loop")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        webViewController.startVideo(true, new WebViewController.VideoCallback() {
                            @Override
                            public void onPlayVideo(String url) {

                            }
                        });
                    }
                });
                return true;

            }
            else if (url.contains("platformde://getUdid")) {
                // A Handler created on the calling thread defers sendUdid until after handleUrl
                // has already returned true.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        webViewController.sendUdid();
                    }
                });
                return true;
            }
            else if (url.contains("platformde://login/logindone")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        webViewController.sendLoginResult();
                    }
                });
                return true;
            }
            else if (url.contains("platformde://registration/done")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        webViewController.sendRegistrationResult();
                    }
                });
                return true;
            }
            else if (url.contains("platformde://login/recoverpassword")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        webViewController.postNavigation(url);
                    }
                });
                return true;
            }
            else if (url.contains("platformde://mailsharing")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        webViewController.sendMailShare(Uri.parse(url));
                    }
                });
                return true;
            }
            else if (url.contains("platformde://selfcaremail")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        webViewController.sendSelfcareMailFromUri(Uri.parse(url));
                    }
                });
                return true;
            }
            else if (url.contains("platformde://social/getsocialregistrationparams/facebook")) {
                // Unlike its neighbours, the Facebook login starts at once instead of being
                // posted.
                webViewController.startFacebookLogin();
                return true;
            }
            else if (url.contains("platformde://opensection")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        String sectionId = url.replace("platformde://opensection/", "");
                        getAppActivity().openSection(sectionId);
                    }
                });
                return true;
            }
            else if (url.contains("platformde://closesection")) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getAppActivity().closeSection();
                    }
                });
                return true;
            }
            // No scheme matched, so false reports the URL as not consumed.
            return false;
        } else{
            return true;
        }
    }

}
