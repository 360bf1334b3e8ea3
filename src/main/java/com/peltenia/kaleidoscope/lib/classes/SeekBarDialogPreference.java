/*
 * Stores an int preference picked with a SeekBar in a dialog, displaying it one higher than
 * stored, so a stored 0 reads as 1. Range and end labels come from the SideBarPreference
 * styleable; onBindDialogView wires the bar and labels whenever the dialog view is built, and the
 * value is persisted only when the dialog closes with OK, after which the summary is refreshed.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.Styleables.Attrs;

public class SeekBarDialogPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar = null;
	private TextView valueView;
	private int minProgress;
	private int maxProgress;
	private String minLabel;
	private String maxLabel;

	public SeekBarDialogPreference(Context context) {
		this(context, null);
	}

	public SeekBarDialogPreference(Context ctxt, AttributeSet attrs) {
		this(ctxt, attrs, android.R.attr.dialogPreferenceStyle);
	}

	public SeekBarDialogPreference(Context ctxt, AttributeSet attrs, int defStyle) {
		super(ctxt, attrs, defStyle);
		setDialogLayoutResource(R.layout.preference_seekbardialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		// Shows the persisted value plus one, which is 1 when nothing is stored yet.
		updateSummary();
		
		if (attrs != null) {
			TypedArray a = ctxt
					.obtainStyledAttributes(attrs, Attrs.SideBarPreference);
			// Indexes 1 to 4 are positions in that styleable array; without attrs maxProgress
			// stays 0 and both labels null.
			minProgress = a.getInteger(1, 0);
			maxProgress = a.getInteger(2, 100);
			minLabel = a.getString(3);
			maxLabel = a.getString(4);
			a.recycle();
		}
	}
	
	public final void updateSummary() {
		int max = getPersistedInt(0);
		setSummary(String.valueOf(max + 1));
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(maxProgress);
		// The bar runs from 0 to maxProgress and the stored value is its raw progress.
		seekBar.setProgress(getPersistedInt(0));

		valueView = (TextView) view.findViewById(R.id.currentValue);
		valueView.setText(String.valueOf(getPersistedInt(0) + 1));

		TextView lminValueView = (TextView) view.findViewById(R.id.minValue);
		lminValueView.setText(minLabel);
		lminValueView.setLayoutParams(lminValueView.getLayoutParams());
		TextView lmaxValueView = (TextView) view.findViewById(R.id.maxValue);
		lmaxValueView.setText(maxLabel);
		lmaxValueView.setLayoutParams(lmaxValueView.getLayoutParams());
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Reads the bar from the last bound dialog view, so onBindDialogView must have run
			// first.
			persistInt(seekBar.getProgress());
			notifyChanged();
			updateSummary();
		}

		super.onDialogClosed(positiveResult);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Finds the label through the bar's parent, so the bar must sit directly in a
		// RelativeLayout in the dialog layout.
		TextView v = (TextView) ((RelativeLayout) seek.getParent())
				.findViewById(R.id.currentValue);
		v.setText(String.valueOf(value + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
		// not used
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		// not used
	}

	@Override
	public boolean persistInt(int value) {
		return super.persistInt(value);
	}

	@Override
	protected void showDialog(Bundle state) {
		// Resets the previously bound bar and label to the stored value before the dialog shows
		// again.
		if (seekBar != null) {
			seekBar.setProgress(getPersistedInt(0));
			valueView.setText(String.valueOf(getPersistedInt(0) + 1));
		}
		super.showDialog(state);
	}
}
