// Stand-in for android.support.v4.app.DialogFragment (support library; r7 lacks dismissAllowingStateLoss).
// The dialog is the platform DialogFragment's that hosts this fragment (see Fragment.Host).
package android.support.v4.app;

public class DialogFragment extends Fragment {

    public static final int STYLE_NO_FRAME = android.app.DialogFragment.STYLE_NO_FRAME;

    public void setStyle(int style, int theme) {
        host.setStyle(style, theme);
    }

    public void setCancelable(boolean cancelable) {
        host.setCancelable(cancelable);
    }

    public void show(FragmentManager manager, String tag) {
        host.show(manager.platform, tag);
    }

    public void dismissAllowingStateLoss() {
        host.dismissAllowingStateLoss();
    }
}
