package unnamed;

import android.app.Activity;

/**
 * Base of the app's screens that need nothing beyond a plain Activity.
 */
public class BaseActivity extends Activity {
}
