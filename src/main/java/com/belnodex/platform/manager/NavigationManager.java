package com.belnodex.platform.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.activity.listener.NavigationListener;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.model.dto.UserLoginDto;
import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.util.SectionUtils;
import com.belnodex.platform.webview.UrlInterceptor;
import com.belnodex.platform.webview.WebViewController;

/**
 * Routes navigation between the pages, the job service and the activity in front. It follows the
 * activities' lifecycle to know which activity is resumed, and sends that one the requests made
 * from places that hold no activity.
 */
public class NavigationManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Told when a section could not be queued for fetching (no network), so that what is stored
     * can be shown instead.
     */
    public interface JobListener {
        void onJobDeferred(int section);
    }

    /**
     * Implemented by an activity that wants the logins and logouts pages report while it is in
     * front.
     */
    public interface LoginListener {
        void onLogin(UserLoginDto login);

        void onLogout(UserLoginDto login);
    }

    private Context context;
    private JobListener jobListener;
    private WebViewController listener;
    /**
     * Set when an activity is resumed. It is cleared only when that same activity pauses, so a
     * late pause of the previous activity does not clear the new one.
     */
    private Activity currentActivity;

    public NavigationManager(Context context) {
        this.context = context;
    }

    public void setJobListener(JobListener jobListener) {
        this.jobListener = jobListener;
    }

    /** The controller of the page in front. */
    public void setListener(WebViewController listener) {
        this.listener = listener;
    }

    /**
     * Queues the section at this position of the structure with the job service, which fetches
     * its pages and broadcasts the result. Without a network the job is deferred to the job
     * listener.
     */
    public void doDirtyJob(int index, boolean high, boolean force) {
        // A job is deferred only when there is no network and a listener is set. With no listener
        // it is queued even offline.
        if (!NetUtils.isNetworkAvailable(context) && jobListener != null) {
            AppLog.logDebug("TAG_FRONT_END", "NO NETWORK, JOB DEFERRED FOR SECTION " + index);
            jobListener.onJobDeferred(index);
        } else {
            SectionUtils.applySectionState(index, high, force);
        }
    }

    /**
     * True when the activity in front takes the link itself: an activity that is a UrlInterceptor
     * handles its links before the platform does.
     */
    public boolean canHandle(String url) {
        // instanceof is false for null, so with no activity in front every link is left to the
        // platform.
        return currentActivity instanceof UrlInterceptor && ((UrlInterceptor) currentActivity).handleUrl(url);
    }

    /** A section is on screen: it is tagged as a screen for analytics. */
    public void notifyUrl(String sectionId) {
        // The analytics manager is looked up by its registry key. The cast expects the registered
        // object to be an AnalyticsManager.
        AnalyticsManager analytics = (AnalyticsManager) BaseApplication.getInstance().getManagers()
                .getManager("belnoDexPlatformAnalyticsManager");
        analytics.trackScreen(sectionId);
        // Tracking restarts after the screen is recorded.
        analytics.restartTracking();
    }

    public void dispatchLogin(UserLoginDto login) {
        // With no activity in front, or one that is not a LoginListener, the login is dropped.
        if (currentActivity instanceof LoginListener) {
            ((LoginListener) currentActivity).onLogin(login);
        }
    }

    public void dispatchLogout(UserLoginDto login) {
        if (currentActivity instanceof LoginListener) {
            ((LoginListener) currentActivity).onLogout(login);
        }
    }

    /**
     * Makes sure a user is logged in. A login passed in is kept and dispatched like one a page
     * reports; without one, a guest is sent to the login section (the one given, else the one the
     * configuration names) through the navigator given, else the activity in front. The tag names
     * the caller in the log.
     */
    public void authenticate(UserLoginDto login, String tag, String loginSectionId, NavigationListener navigator) {
        LoginController loginController = (LoginController) BaseApplication.getInstance().getManagers()
                .getManager("belnoDexPlatformUserManager");
        AppLog.logDebug("TAG_FRONT_END", "AUTHENTICATION REQUESTED BY " + tag);
        // A login passed in always replaces the one held and is dispatched, even when one was
        // already held.
        if (login != null) {
            loginController.setLoginDto(login);
            dispatchLogin(login);
        } else if (!loginController.hasLoginDto()) {
            String sectionId = loginSectionId != null ? loginSectionId
                    : DocumentStore.getInstance().getTranslation("idLoginSection");
            if (navigator != null) {
                navigator.openSectionByName(sectionId);
            } else {
                // With no activity in front, this only logs.
                navigateToPage(sectionId);
            }
        }
    }

    /** Opens the section with this id in the activity in front. */
    public void navigateToPage(String sectionId) {
        // An activity that is not a NavigationListener cannot open sections; the request is only
        // logged.
        if (currentActivity instanceof NavigationListener) {
            ((NavigationListener) currentActivity).openSectionByName(sectionId);
        } else {
            AppLog.logDebug("TAG_FRONT_END", "NO ACTIVITY TO OPEN SECTION " + sectionId);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
