package android.support.v4.view;

import android.view.MotionEvent;

/** Stand-in for the support library's MotionEventCompat: a(event) is the masked action. */
public class h {

    public static int a(MotionEvent event) {
        return event.getActionMasked();
    }
}
