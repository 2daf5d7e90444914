package com.belnodex.platform.webview;

/**
 * Returning false lets the WebView load the URL itself.
 */
public interface UrlInterceptor {

    /**
     * Notification that given URL should be loaded in the WebView. Return true if the URL should not be loaded.
     *
     * @param url URL in question.
     * @return boolean True means user handled the URL.
     */
    boolean handleUrl(String url);

}
