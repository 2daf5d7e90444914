// Stand-in for android.support.v4.app.FragmentManager (support library): hands the work on to a
// platform android.app.FragmentManager, which holds the support fragments' hosts.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.ownerOf(platform.findFragmentByTag(tag));
    }

    public boolean popBackStackImmediate() {
        return platform.popBackStackImmediate();
    }
}
