/*
 * Boolean toggle callback; WebViewFragment resumes its web view on true and pauses it on false.
 */
package com.belnodex.platform.fragment;

public interface OnToggleListener {

    void onToggle(boolean onPdfReader);

}
