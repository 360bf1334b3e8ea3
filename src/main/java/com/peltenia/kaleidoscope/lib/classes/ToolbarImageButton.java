/*
 * Image button that, from each constructor, installs a long-press handler showing its content
 * description as a short toast.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class ToolbarImageButton extends ImageButton {

	public ToolbarImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupLongClick();
	}

	public ToolbarImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupLongClick();
	}

	public ToolbarImageButton(Context context) {
		super(context);
		setupLongClick();
	}
	
	private void setupLongClick() {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int[] l= new int[2];
				v.getLocationOnScreen(l);
				Toast t= Toast.makeText(v.getContext(), getContentDescription(), Toast.LENGTH_SHORT);
				// Places the toast at the button's left edge and vertical middle; a 96px-high
				// button at screen y 200 gives y 248.
				t.setGravity(Gravity.TOP|Gravity.LEFT, l[0], l[1] + v.getHeight() / 2);
				t.show();
				return true;
			}
		});
	}
}
