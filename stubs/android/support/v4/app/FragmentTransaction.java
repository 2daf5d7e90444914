// Stand-in for android.support.v4.app.FragmentTransaction (support library): hands the work on to a
// platform android.app.FragmentTransaction on the support fragments' hosts.
package android.support.v4.app;

public class FragmentTransaction {

    /**
     * Runs on a platform transaction with each fragment's host, unlike the support library's own
     * transactions.
     */
    private final android.app.FragmentTransaction platform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        this.platform = platform;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        platform.add(containerViewId, fragment.host, tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        platform.replace(containerViewId, fragment.host, tag);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        platform.addToBackStack(name);
        return this;
    }

    public int commitAllowingStateLoss() {
        return platform.commitAllowingStateLoss();
    }
}
