package android.support.v4.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Stand-in for the support library's DialogFragment, under the shrunk names the code calls,
 * handing the work to the platform's DialogFragment.
 */
public class g extends DialogFragment {

    /** The fragment's index: -1 while it is not added. */
    public int n = -1;

    /** The arguments: given to setArguments when shown, read back in onCreate. */
    public Bundle p;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p = getArguments();
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return b();
    }

    public Dialog b() {
        return super.onCreateDialog(null);
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final i g() {
        return (i) getActivity();
    }

    public final Resources h() {
        return getResources();
    }

    public void a(FragmentManager manager, String tag) {
        setArguments(p);
        n = 0;
        show(manager, tag);
    }
}
