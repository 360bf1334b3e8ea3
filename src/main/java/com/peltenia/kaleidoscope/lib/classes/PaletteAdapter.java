/*
 * Backs a spinner of background choices from Background.values, rendering each row as a name
 * beside a 32dp color swatch drawn into a new bitmap. The closed view and the drop-down share the
 * backgrounds array, and selectedIndex, written by getView, decides which drop-down row appears
 * checked.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.peltenia.kaleidoscope.R;

public final class PaletteAdapter extends BaseAdapter implements SpinnerAdapter {
	
	Context context;
	
	Background[] backgrounds;
	int selectedIndex;
	
	public PaletteAdapter(Context context) {
		super();
		this.context = context;
		backgrounds = Background.values(context);
	}

	/**
	 * Fills the square with the color, then outlines it in gray one pixel inside the right and
	 * bottom edges so the stroke stays inside the bitmap; for a 64px swatch the border runs to 63.
	 */
	private void drawSwatch(ImageView iv, int color) {
		float width = DisplayHelper.dpToPx(context, 32);
		float height = DisplayHelper.dpToPx(context, 32);
		
		final Bitmap img = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		final Canvas can = new Canvas(img);
		final Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		final RectF r = new RectF(0,0, width, height);
		can.drawRect(r, p);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.GRAY);
		can.drawRect(0, 0, width - 1, height - 1, p);
		iv.setImageBitmap(img);
	}

	public final int getCount() {
		return backgrounds.length;
	}

	public final Object getItem(final int position) {
		return backgrounds[position];
	}

	public final long getItemId(final int position) {
		// Returns the Background id, not the position, so ids are 1 and 2.
		return backgrounds[position].id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label = null;

		// The spinner draws its closed view through getView with the selected position, so this
		// records which drop-down row to check.
		selectedIndex = position;

		if (convertView == null) {
			LayoutInflater layoutInflater = 
				(LayoutInflater)context.getApplicationContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.palette_item, parent, false);
		}

		label = (TextView) convertView.findViewById(R.id.palette_name);
		label.setText(backgrounds[position].name);
		
		ImageView iv = (ImageView) convertView.findViewById(R.id.palette_image);
		drawSwatch(iv, backgrounds[position].color);
		return convertView;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = 
				(LayoutInflater)context.getApplicationContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
			convertView = layoutInflater.inflate(R.layout.palette_item_dropdown,
					parent, false);
		}
	
		CheckedTextView check = (CheckedTextView) convertView.findViewById(R.id.palette_name);
		check.setText(backgrounds[position].name);
		
		check.setChecked(position == selectedIndex);
		
		ImageView iv = (ImageView) convertView.findViewById(R.id.palette_image);
		drawSwatch(iv, backgrounds[position].color);
		
		ImageView ic = (ImageView) convertView.findViewById(R.id.palette_lock);
		// The drop-down layout's lock icon is hidden for every entry.
		ic.setVisibility(View.GONE);

		return convertView;
	}
}
