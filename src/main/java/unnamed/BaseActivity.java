package unnamed;

import android.app.Activity;

/**
 * Base of the crop, editor and share screens.
 */
public class BaseActivity extends Activity {
}
