// Stand-in for the Android support library's AppCompatActivity (no jar of it is served):
// only the members the project calls, handing on to android-all's own Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /** The platform action bar of the activity's theme, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
