package android.support.v4.app;

/** Stand-in for the support library's DialogFragment, handing the work to the platform's. */
public class DialogFragment extends android.app.DialogFragment {
}
