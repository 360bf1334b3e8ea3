package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's SlidingPaneLayout, under the names the code calls.
 * The first child is the pane, at its own width on the left; the second child fills the width
 * and slides right by the pane's width when open. openPane() opens, closePane() closes, isOpen()
 * tells open; each change calls the listener. A horizontal drag opens or closes it.
 */
public class SlidingPaneLayout extends ViewGroup {

    public interface PanelSlideListener {
        void a();
    }

    private boolean open;
    private PanelSlideListener listener;
    private Drawable shadow;
    private int fadeColor;
    private float downX;

    public SlidingPaneLayout(Context context) {
        super(context);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void setShadowResource(int resId) {
        shadow = getContext().getDrawable(resId);
    }

    public void setSliderFadeColor(int color) {
        fadeColor = color;
    }

    public boolean openPane() {
        return change(true);
    }

    public boolean closePane() {
        return change(false);
    }

    public boolean isOpen() {
        return open;
    }

    private boolean change(boolean toOpen) {
        if (open != toOpen) {
            open = toOpen;
            requestLayout();
            invalidate();
            if (listener != null) {
                // Fires once per state change, unlike the library, whose listener also gets slide
                // offsets during a drag.
                listener.a();
            }
        }
        // Returns true even when nothing changed, and the change is immediate, unlike the library,
        // which animates the slide and can return false.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = i == 0 ? getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            child.measure(childWidth, exactHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paneWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = i == 0 ? 0 : (open ? paneWidth : 0);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            if (i == 0) {
                paneWidth = child.getMeasuredWidth();
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == getChildAt(0) && !open) {
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(fadeColor);
            canvas.restore();
        } else if (child == getChildAt(1) && shadow != null) {
            shadow.setBounds(child.getLeft() - shadow.getIntrinsicWidth(), child.getTop(), child.getLeft(), child.getBottom());
            shadow.draw(canvas);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // The pane moves only on release past the touch slop, unlike the library, which
                // moves it with the finger and settles by position and velocity.
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    change(dx > 0);
                }
                break;
        }
        return true;
    }
}
