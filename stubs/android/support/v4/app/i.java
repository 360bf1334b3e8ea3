package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the support library's FragmentActivity, under the shrunk name the code calls:
 * a plain Activity whose b() is the platform's FragmentManager.
 */
public class i extends Activity {

    public FragmentManager b() {
        return getFragmentManager();
    }
}
