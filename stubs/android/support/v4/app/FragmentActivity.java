// Stand-in for android.support.v4.app.FragmentActivity (support library): a platform Activity whose
// support fragment manager hands the work on to the platform's fragment manager.
package android.support.v4.app;

import android.app.Activity;

/**
 * getSupportFragmentManager returns a new wrapper on each call, unlike the support library, which
 * keeps one.
 */
public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /** Back pops the fragment back stack or, when it is empty, finishes the activity. */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }
}
