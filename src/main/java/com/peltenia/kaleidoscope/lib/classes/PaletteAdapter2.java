/*
 * Supplies the palette list to an Android list widget. It bypasses ArrayAdapter's own item storage
 * and serves count, items and ids directly from Palette.getAll. Each row shows the palette name
 * and a freshly drawn color swatch. The drop-down row also checks the position last passed to
 * getView and shows a lock icon for locked palettes.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenia.kaleidoscope.R;

public final class PaletteAdapter2 extends ArrayAdapter
{
	Context context;
	Palette[] palettes;
	int selected;
	
	boolean unlocked;

	public PaletteAdapter2(Context context)
	{
		super(context, R.layout.palette_item, R.id.palette_name);

		this.context = context;
	
		// The unlock state is read once here, so lock icons do not change until a new adapter is
		// built.
		this.unlocked = ProChecker.isUnlocked(this.context);
		this.palettes = Palette.getAll(context);
	}

	private void drawSwatch(ImageView imageView, int[] colors)
	{
		float w = DisplayHelper.dpToPx(context, 32);
		float h = DisplayHelper.dpToPx(context, 32);

		Bitmap bitmap = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		// Colors go into up to 15 columns and floor(n/columns) rows, inside a 1-pixel margin, with
		// hh as the cell width and ww as the cell height. For example, 45 colors give 15 columns ×
		// 3 rows, and 5 colors give one row of 5.
		int maxColumns = 15;
		int columns = colors.length > maxColumns ? maxColumns : colors.length;
		int rows = (int)Math.floor((float)colors.length / (float)columns);
		float ww = (h - 2) / (float)rows;
		float hh = (w - 2) / (float)colors.length * (float)rows;
		for (int i = 0; i < colors.length; i++)
		{
			// Adding 0xFF000000 makes each color opaque. This works because the palette values
			// have no alpha bits.
			paint.setColor(0xFF000000 + colors[i]);
			canvas.drawRect(1 + hh * (i % columns), 1 + ww * (int)Math.floor(i / columns), 1 + hh * (i % columns + 1), 1 + ww * ((int)Math.floor(i / columns) + 1), paint);
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF888888);
		canvas.drawRect(0, 0, w - 1, h - 1, paint);

		imageView.setImageBitmap(bitmap);
	}

	@Override
	public int getCount()
	{
		return this.palettes.length;
	}

	@Override
	public Object getItem(int position)
	{
		return this.palettes[position];
	}

	@Override
	public long getItemId(int position)
	{
		// Returns the palette's own id rather than its position, so the id stays the same if the
		// list order changes.
		return this.palettes[position].id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Stores the position being shown as the current choice, which getDropDownView marks as
		// checked.
		this.selected = position;

		if (convertView == null)
		{
			
			LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.palette_item, parent, false);
		}

		TextView textView = (TextView)convertView.findViewById(R.id.palette_name);
		textView.setText(this.palettes[position].name);

		ImageView imageView = (ImageView)convertView.findViewById(R.id.palette_image);
		drawSwatch(imageView, this.palettes[position].colors);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)this.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.palette_item_dropdown, parent, false);
		}

		CheckedTextView checkedTextView = (CheckedTextView)convertView.findViewById(R.id.palette_name);
		checkedTextView.setText(this.palettes[position].name);
		checkedTextView.setChecked(position == this.selected);

		ImageView imageView = (ImageView)convertView.findViewById(R.id.palette_image);
		drawSwatch(imageView, this.palettes[position].colors);

		ImageView imageView2 = (ImageView)convertView.findViewById(R.id.palette_lock);
		// The lock shows only when the app is not unlocked and the palette is flagged locked.
		imageView2.setVisibility(unlocked ? View.GONE : (this.palettes[position].locked ? View.VISIBLE : View.GONE));

		return convertView;
	}
}
