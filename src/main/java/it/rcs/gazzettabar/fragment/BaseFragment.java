package it.rcs.gazzettabar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belnodex.platform.activity.BaseActivity;

import it.rcs.gazzettabar.ResultListener;

/**
 * Base of the app's fragments: the hosting activity is their ResultListener.
 */
public abstract class BaseFragment extends Fragment {

    protected ResultListener resultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity that does not implement ResultListener makes this cast throw
        // ClassCastException.
        resultListener = (ResultListener) getActivity();
    }

    /**
     * Shows the host's loading indicator while the selected item is being opened; the listener's
     * hideProgress or refresh takes it away.
     */
    protected void onItemSelected() {
        ((BaseActivity) getActivity()).showDialog();
    }
}
