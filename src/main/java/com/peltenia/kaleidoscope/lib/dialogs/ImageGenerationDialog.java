/*
 * Lets the user pick kaleidoscope generation options in an alert dialog: paint style, palette,
 * background, colour variance and four flags. The spinner, check box and seek bar callbacks write
 * each selection straight into the settings object. The preview bitmaps are created and first
 * painted in the dialog's show listener, using the static helpers: a plain colour swatch and a
 * grid of foreground variants. onCreate must run before onCreateDialog, because onCreateDialog
 * reads settings to set the initial selections.
 */
package com.peltenia.kaleidoscope.lib.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.classes.Background;
import com.peltenia.kaleidoscope.lib.classes.KaleidoscopeSettings;
import com.peltenia.kaleidoscope.lib.classes.MarketLauncher;
import com.peltenia.kaleidoscope.lib.classes.Palette;
import com.peltenia.kaleidoscope.lib.classes.PaletteAdapter;
import com.peltenia.kaleidoscope.lib.classes.PaletteAdapter2;
import com.peltenia.kaleidoscope.lib.classes.ProChecker;

/**
 * Edits a settings object loaded in onCreate(). Nothing reaches the host until OK passes every
 * value to apply.
 */
public final class ImageGenerationDialog extends DialogFragment implements AdapterView.OnItemSelectedListener,
															  CompoundButton.OnCheckedChangeListener,
			   												  SeekBar.OnSeekBarChangeListener{

	/**
	 * Implemented by the hosting activity; apply receives every edited value in one call when OK
	 * is pressed.
	 */
	public static interface GenerationListener
	{
		public void apply(int style, int colorTheme, int paletteId, int backgroundId, int colorBackground, int colorForeground, int colorVariance, boolean small, boolean border, boolean variationBorder, boolean blur);
	}
	
	/**
	 * Loaded with defaults when the fragment is created; the callbacks change it in place, so it
	 * is the dialog's only record of the user's choices.
	 */
	KaleidoscopeSettings settings;
	
	LinearLayout customLayout;
	Spinner backgroundSpinner;
	Spinner styleSpinner;
	Spinner paletteSpinner;
	View dialogView;
	
	 ImageView backgroundImageView;
	 ImageView variantImageView;
	 ImageView foregroundImageView;
	 
	 /**
	  * Created in the show listener, so these are null until the dialog first appears; the drawing
	  * helpers return early on a null bitmap.
	  */
	 Bitmap backgroundBitmap;
	 Bitmap foregroundBitmap;
	 Bitmap variantBitmap;
	 
     CheckBox hdCheckBox;
     CheckBox borderCheckBox;
     CheckBox variantBorderCheckBox;
     CheckBox blurCheckBox;
     	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = KaleidoscopeSettings.ofDefaults(getActivity());
	}
	
	/**
	 * Paints the whole bitmap in one colour, then draws a one-pixel black outline. The rectangle
	 * ends at width-1 and height-1 so that the right and bottom edges fall inside the bitmap.
	 */
	public static void fillBitmap(Bitmap aBitmap, int aColor)
	{
		if ((aBitmap == null) || (aBitmap.getWidth() < 0)) return;
		
		Paint p = new Paint();
		Canvas cv = new Canvas(aBitmap);
		p.setStyle(Style.FILL);
		p.setColor(aColor);
		cv.drawPaint(p);
		
		p.setStyle(Style.STROKE);
		p.setColor(Color.BLACK);
		cv.drawRect(0, 0, aBitmap.getWidth()-1, aBitmap.getHeight()-1, p);
	}
	
	/**
	 * Draws 27 translucent tiles over a solid background, one for each way of adding -1, 0 or +1
	 * times the variance to the foreground's red, green and blue.
	 */
	public static void drawVariantTiles(Bitmap aBitmap, int aBackground, int aForeground, int aVariance)
	{
		if ((aBitmap == null) || (aBitmap.getWidth() < 0)) return;
		
		Paint p = new Paint();
		Canvas cv = new Canvas(aBitmap);
		p.setStyle(Style.FILL);
		p.setColor(aBackground);
		cv.drawPaint(p);
		
		int tb = 0;
		float x = 0;
		float y = 0;
		float aWidth = aBitmap.getWidth();
		float aHeight = aBitmap.getHeight();
			
		// Nine columns by three rows hold the 27 tiles. Because red is the outermost loop, each
		// row is one red offset: -1 on top, 0 in the middle, +1 at the bottom.
		float singleW = aWidth/9;
		float singleH = aHeight/3;
		
		for (int r = -1; r <= 1; r++)
			for (int g = -1; g <= 1; g++)
				for (int b = -1; b <= 1; b++)
				{
					int sr = Color.red(aForeground) + aVariance * r;
					int sg = Color.green(aForeground) + aVariance * g;
					int sb = Color.blue(aForeground) + aVariance * b;
					// Each channel is clamped to 0..255; for example, red 200 with variance 80
					// gives 280, clamped to 255, for +1 and gives 120 for -1.
					if (sr > 255) sr = 255;
					if (sg > 255) sg = 255;
					if (sb > 255) sb = 255;
					if (sr < 0) sr = 0;
					if (sg < 0) sg = 0;
					if (sb < 0) sb = 0;
					// Alpha 150 lets the background show through each tile.
					p.setColor(Color.argb(150, sr,sg,sb));
					cv.drawRect(x, y, x+singleW, y+singleH, p);
					x += singleW;
					tb++;
					// After the ninth tile in a row, drawing wraps back to the left edge and moves
					// down one row.
					if (tb > 8)
					{
						tb = 0;
						x = 0;
						y += singleH;
					}
				}
		
		p.setStyle(Style.STROKE);
		p.setColor(Color.BLACK);
		cv.drawRect(0, 0, aBitmap.getWidth()-1, aBitmap.getHeight()-1, p);
		
	}	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		LayoutInflater inf = activity.getLayoutInflater();
		dialogView = inf.inflate(R.layout.dialog_autogeneration, null);
		((SeekBar)dialogView.findViewById(R.id.sbColorVar)).setOnSeekBarChangeListener(this);
		styleSpinner = (Spinner)dialogView.findViewById(R.id.sStyle);
		styleSpinner.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.settings_image_generation_style, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		styleSpinner.setAdapter(adapter);
		// The spinner position doubles as the stored style value, since onItemSelected saves the
		// position back unchanged.
		styleSpinner.setSelection(settings.paintStyle);
		
		paletteSpinner = (Spinner)dialogView.findViewById(R.id.sPalette);
		paletteSpinner.setAdapter(new PaletteAdapter2(activity));
		paletteSpinner.setOnItemSelectedListener(this);
		// Palettes are selected by position but stored by id, so Palette.indexOf translates the
		// stored id into a position.
		paletteSpinner.setSelection(Palette.indexOf(activity, settings.paletteId));
		
		backgroundSpinner = (Spinner)dialogView.findViewById(R.id.sBackground);
		backgroundSpinner.setAdapter(new PaletteAdapter(activity));
		backgroundSpinner.setOnItemSelectedListener(this);
		// Only the first two backgrounds are searched; the second one is the fallback.
		Background[] backgrounds = Background.values(activity);
		int backgroundIndex = 1;
		for (int n = 0; n < 2; n++)
		{
			if (backgrounds[n].id == settings.backgroundId)
			{
				backgroundIndex = n;
				break;
			}
		}
		backgroundSpinner.setSelection(backgroundIndex);
		
		customLayout = (LinearLayout)dialogView.findViewById(R.id.custom);
		customLayout.setVisibility(View.GONE);

		hdCheckBox = (CheckBox)dialogView.findViewById(R.id.cbHD);
        hdCheckBox.setOnCheckedChangeListener(this);
        
		borderCheckBox = (CheckBox)dialogView.findViewById(R.id.cbBorder);
		borderCheckBox.setOnCheckedChangeListener(this);
		
		variantBorderCheckBox = (CheckBox)dialogView.findViewById(R.id.cbVariantBorder);
		variantBorderCheckBox.setOnCheckedChangeListener(this);
		
		blurCheckBox = (CheckBox)dialogView.findViewById(R.id.cbBlur);
		blurCheckBox.setOnCheckedChangeListener(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.settings_image_generation));
		builder.setCancelable(true);
		
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The object returned by getActivity() must implement GenerationListener, or this cast
				// throws ClassCastException.
				GenerationListener listener = (GenerationListener)getActivity();
				listener.apply(settings.paintStyle, settings.colorTheme, settings.paletteId, settings.backgroundId, settings.colorBackground, settings.colorForeground, settings.colorVariance, settings.smallPatterns, settings.border, settings.variantBorder, settings.blur);
			}
		});
		
		// Cancel only dismisses, so edits made while the dialog was open are dropped.
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog rv = builder.create();
		rv.setView(dialogView, 0, 0, 0, 0);
		rv.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// The preview bitmaps take the launcher icon's pixel size.
				Bitmap bIc = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
				
				int aWidth = bIc.getWidth();
				int aHeight = bIc.getHeight();
				
				SeekBar sb = (SeekBar)dialogView.findViewById(R.id.sbColorVar);
				// On first show this can fire onProgressChanged while variantBitmap is still null;
				// that redraw returns early, and the tiles are drawn properly a few steps later.
				sb.setProgress(settings.colorVariance);
				
				backgroundImageView = (ImageView)dialogView.findViewById(R.id.ivB);
				foregroundImageView = (ImageView)dialogView.findViewById(R.id.ivF);
				variantImageView = (ImageView)dialogView.findViewById(R.id.ivVar);


				backgroundBitmap = Bitmap.createBitmap(aWidth, aHeight, Config.ARGB_8888);
				foregroundBitmap = Bitmap.createBitmap(aWidth, aHeight, Config.ARGB_8888);
				variantBitmap = Bitmap.createBitmap(aWidth, aHeight, Config.ARGB_8888);
				
				backgroundImageView.setImageBitmap(backgroundBitmap);
				foregroundImageView.setImageBitmap(foregroundBitmap);
				variantImageView.setImageBitmap(variantBitmap);
				
				fillBitmap(backgroundBitmap, settings.colorBackground);				
				fillBitmap(foregroundBitmap, settings.colorForeground);
				drawVariantTiles(variantBitmap, settings.colorBackground, settings.colorForeground, settings.colorVariance);
				// Setting a box to the state it already has fires no callback; otherwise
				// onCheckedChanged writes the same value back into settings.
				hdCheckBox.setChecked(settings.smallPatterns);
				borderCheckBox.setChecked(settings.border);
				variantBorderCheckBox.setChecked(settings.variantBorder);
				blurCheckBox.setChecked(settings.blur);
			}
		});
		return rv;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box is identified by its view id; an id not listed here leaves settings unchanged.
		if (buttonView.getId() == R.id.cbHD)
		{
			settings.smallPatterns = isChecked;
		}
		else if (buttonView.getId() == R.id.cbBorder)
		{
			settings.border = isChecked;			
		}
		else if (buttonView.getId() == R.id.cbVariantBorder)
		{
			settings.variantBorder = isChecked;			
		}
		else if (buttonView.getId() == R.id.cbBlur)
		{
			settings.blur = isChecked;			
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final Activity activity = getActivity();
		if (parent.getId() == R.id.sStyle)
		{
			settings.paintStyle = position;
		}
		else if (parent.getId() == R.id.sPalette)
		{
			// The adapter's item id is treated as the palette id.
			Palette p= Palette.findById(activity, (int)id);
			
			// If the palette is locked and the pro unlock is absent, the spinner goes back to the
			// previously stored palette and the upgrade prompt is shown; the new choice is not
			// saved.
			if (p.locked && (!ProChecker.isUnlocked(activity)))
			{
				parent.setSelection(Palette.indexOf(activity, settings.paletteId));
				MarketLauncher.showProOnlyDialog(activity);
			}
			else
				settings.paletteId = (int)id;
		}		
		else if (parent.getId() == R.id.sBackground)
		{
			// The item id is stored directly as the background id.
			settings.backgroundId = (int)id;
		}		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The progress value is the amount added to or subtracted from each channel. The preview
		// is redrawn at once, and its view is invalidated so the change shows while dragging. The
		// null check is needed because the view is assigned only in the show listener.
		settings.colorVariance = progress;
		drawVariantTiles(variantBitmap, settings.colorBackground, settings.colorForeground, settings.colorVariance);
		if (variantImageView != null)
			variantImageView.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
