package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.peltenia.kaleidoscope.R;

/**
 * When isOpen() is false, move events are intercepted only within 20dp of the left edge; down, up and
 * cancel still go to the base class, so it sees each gesture start and end.
 */
public class MainSlidingPaneLayout extends SlidingPaneLayout {
	public MainSlidingPaneLayout(Context context) {
		super(context);
		init();
	}

	public MainSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainSlidingPaneLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Called from every constructor so each creation path gets the same shadow and fade setup.
	 */
	private void init() {
		openPane();
		super.closePane();
		setShadowResource(R.drawable.slidingpanel_shadow);
		// Alpha 00 gives a fully transparent fade, so the content under the pane is not tinted
		// while sliding.
		setSliderFadeColor(Color.parseColor("#00FFFFFF"));
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    boolean handled = false;
	    if (isOpen()) {
	    	handled = super.onInterceptTouchEvent(ev); 
	    } else {
		    switch (android.support.v4.view.MotionEventCompat.getActionMasked(ev)) {
		    	case MotionEvent.ACTION_DOWN: {
		            handled = super.onInterceptTouchEvent(ev);
		            break;
		    	}
		    	case MotionEvent.ACTION_MOVE: {
	                final float x = ev.getX();
	                // grab drags that happen within 20dp of the left edge
	                if (!isOpen() && x > 0 && DisplayHelper.pxToDp(getContext(), x) < 20) {
	                	handled = true;
	                }
	                break;
	            }
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL: {
		            handled = super.onInterceptTouchEvent(ev);
		            break;
		        }
		    }
	    }
	    return handled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    boolean handled = false;
	    try {
	    	if (isOpen()) {
	    		handled = super.onTouchEvent(ev);
	    	} else {
	    		handled = super.onTouchEvent(ev);
	    	}
	    } catch (Exception e) {
	    	;
	    }
	    return handled;
	}
}
