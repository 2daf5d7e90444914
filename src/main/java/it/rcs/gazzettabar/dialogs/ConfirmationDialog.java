package it.rcs.gazzettabar.dialogs;

import android.os.Bundle;

/**
 * Dialog showing a confirmation message, a TextDialog with no margin; the user closes it by tapping
 * outside or going back.
 */
public class ConfirmationDialog extends TextDialog {

    public static final String TAG = ConfirmationDialog.class.getName();

    public static ConfirmationDialog newInstance(String text) {
        Bundle args = new Bundle();
        // Same text key as TextDialog. ARG_MARGIN is not set, so getInt yields 0 and the text gets
        // no padding.
        args.putString("ARG_TEXT", text);
        ConfirmationDialog dialog = new ConfirmationDialog();
        dialog.setArguments(args);
        return dialog;
    }
}
