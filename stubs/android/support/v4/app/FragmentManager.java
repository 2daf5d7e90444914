// Stand-in for android.support.v4.app.FragmentManager (support library): hands the work on to a
// platform android.app.FragmentManager, which holds the support fragments' hosts.
package android.support.v4.app;

public class FragmentManager {

    /**
     * Every call goes to the platform android.app.FragmentManager, unlike the support library,
     * whose manager keeps its fragments and back stack apart from the platform's.
     */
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

    public int getBackStackEntryCount() {
        return platform.getBackStackEntryCount();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        final android.app.FragmentManager.BackStackEntry entry = platform.getBackStackEntryAt(index);
        return new BackStackEntry() {
            @Override
            public String getName() {
                return entry.getName();
            }
        };
    }

    public void addOnBackStackChangedListener(final OnBackStackChangedListener listener) {
        platform.addOnBackStackChangedListener(new android.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                listener.onBackStackChanged();
            }
        });
    }

    public interface BackStackEntry {
        String getName();
    }

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }
}
