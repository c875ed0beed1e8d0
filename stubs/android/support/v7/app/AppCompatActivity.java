// Stand-in for the support library's AppCompatActivity, which no registry here serves. The app
// calls only Activity's own members, so this is a plain Activity with the platform's themes.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike AppCompatActivity, this accepts non-AppCompat themes and has no support action bar.
 */
public class AppCompatActivity extends Activity {
}
