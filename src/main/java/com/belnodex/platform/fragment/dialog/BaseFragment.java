package com.belnodex.platform.fragment.dialog;

import android.support.v4.app.Fragment;

import com.belnodex.platform.activity.base.AppActivity;

public abstract class BaseFragment extends Fragment {

    /** Returns the hosting activity as an AppActivity */
    public AppActivity getAppActivity() {
        // The cast throws ClassCastException if the host is not an AppActivity, and the call
        // returns null when the fragment is not attached.
        return (AppActivity) getActivity();
    }

}
