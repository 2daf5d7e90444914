package it.rcs.gazzettabar.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Dialog showing a confirmation message; the user closes it by tapping outside or going back.
 */
public class ConfirmationDialog extends DialogFragment {

    public static final String TAG = ConfirmationDialog.class.getName();

    public static ConfirmationDialog newInstance(String text) {
        Bundle args = new Bundle();
        args.putString("ARG_TEXT", text);
        ConfirmationDialog dialog = new ConfirmationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setText(getArguments().getString("ARG_TEXT"));
        return textView;
    }
}
