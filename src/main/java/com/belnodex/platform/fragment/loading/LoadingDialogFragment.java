/*
 * Shows a full-screen loading dialog that the user cannot cancel, with spinner and background
 * colours taken from the shared UI style manager. Callers create it with newInstance and show it
 * under TAG. onCreate sets the frameless style, and onCreateView then inflates and tints the
 * layout.
 */
package com.belnodex.platform.fragment.loading;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belnodex.platform.ResourceIds;
import com.belnodex.platform.ui.theme.UiStyleManager;

public class LoadingDialogFragment extends DialogFragment {

    public static final String TAG = LoadingDialogFragment.class.getName();

    public static LoadingDialogFragment newInstance() {

        return new LoadingDialogFragment();

    }


    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);

        // Back presses and outside touches do not close it, so whoever shows it must also dismiss
        // it.
        setCancelable(false);

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceIds.LayoutIds.dialog_loading, container, false);

        ViewGroup parent = (ViewGroup) view.findViewById(ResourceIds.ViewIds.dialog);

        ProgressBar progressBar = (ProgressBar) view.findViewById(ResourceIds.ViewIds.pb_loading_bar);

        int progressBarColor = UiStyleManager.getInstance().getColor("ui.loading.activity.indicator.color");

        // MULTIPLY blends the style colour with the drawable's own pixels rather than replacing
        // them.
        progressBar.getIndeterminateDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.MULTIPLY);

        int backgroundColor = UiStyleManager.getInstance().getColor("ui.loading.background.color");

        parent.setBackgroundColor(backgroundColor);


        return view;

    }



}
