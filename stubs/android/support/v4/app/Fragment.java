// Stand-in for android.support.v4.app.Fragment (support library; the served r7 has no nested fragments).
// The platform's own fragments do the work: each support fragment owns a platform fragment, its Host,
// which the platform's fragment manager runs and which hands each lifecycle call on to it.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    private static final String KEY_CLASS = "android.support.v4.app.Fragment.class";
    private static final String KEY_ARGS = "android.support.v4.app.Fragment.args";

    Host host;

    public Fragment() {
        host = new Host();
        host.owner = this;
        Bundle hostArgs = new Bundle();
        hostArgs.putString(KEY_CLASS, getClass().getName());
        host.setArguments(hostArgs);
    }

    /** The support fragment a platform fragment hosts, or null when it hosts none. */
    static Fragment ownerOf(android.app.Fragment fragment) {
        return fragment instanceof Host ? ((Host) fragment).owner : null;
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    /**
     * No check here; the support library's setArguments throws IllegalStateException once the
     * fragment is active.
     */
    public void setArguments(Bundle args) {
        host.getArguments().putBundle(KEY_ARGS, args);
    }

    public final Bundle getArguments() {
        return host.getArguments().getBundle(KEY_ARGS);
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    public final String getTag() {
        return host.getTag();
    }

    public void setRetainInstance(boolean retain) {
        host.setRetainInstance(retain);
    }

    public final FragmentManager getChildFragmentManager() {
        return new FragmentManager(host.getChildFragmentManager());
    }

    /**
     * Nothing checks that overrides call super, unlike the support library, which throws
     * SuperNotCalledException.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * The platform fragment behind a support fragment. It is a platform DialogFragment, so that a
     * support DialogFragment shown on its own gets the platform's dialog; every other support
     * fragment is hosted with the dialog turned off, as a plain fragment.
     */
    public static final class Host extends android.app.DialogFragment {

        Fragment owner;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (owner == null) {
                // Re-created by the platform from saved state: make its support fragment again.
                try {
                    owner = (Fragment) Class.forName(getArguments().getString(KEY_CLASS)).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                owner.host = this;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!(owner instanceof DialogFragment)) {
                setShowsDialog(false);
            }
            owner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            owner.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            owner.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            owner.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            owner.onResume();
        }

        @Override
        public void onStop() {
            owner.onStop();
            super.onStop();
        }

        @Override
        public void onDestroy() {
            owner.onDestroy();
            super.onDestroy();
        }
    }
}
