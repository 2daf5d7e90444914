/*
 * DialogFragment that shows one text in a TextView built in code. newInstanceWithMargin stores the
 * text and margin in the argument bundle, and onCreateView reads them back, so both survive the
 * fragment being recreated.
 */
package it.rcs.gazzettabar.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Dialog showing one text, kept away from the dialog's edges by the given margin in pixels.
 */
public class TextDialog extends DialogFragment {

    public static final String TAG = TextDialog.class.getName();

    public static TextDialog newInstanceWithMargin(String text, int margin) {
        Bundle args = new Bundle();
        args.putString("ARG_TEXT", text);
        args.putInt("ARG_MARGIN", margin);
        TextDialog dialog = new TextDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        // The margin becomes padding on all four sides; getInt gives 0 when no margin was stored,
        // as with ConfirmationDialog, whose factory puts only the text.
        int margin = getArguments().getInt("ARG_MARGIN");
        textView.setPadding(margin, margin, margin, margin);
        textView.setText(getArguments().getString("ARG_TEXT"));
        return textView;
    }
}
