/*
 * Lets the user choose one of five mirror types from a single-choice list and reports the choice
 * to the hosting activity through MirrorListener. newInstance stores the current type as an
 * argument. onCreateDialog turns that type into a list position for the preselected row, and the
 * click handler turns the clicked position back into a type. Positions 2 to 4 need the pro unlock.
 */
package com.peltenia.kaleidoscope.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.classes.MarketLauncher;
import com.peltenia.kaleidoscope.lib.classes.ProChecker;

public final class MirrorTypeDialog extends DialogFragment {

	/**
	 * Use this factory to create the dialog; onCreateDialog reads the "mirrorType" argument it
	 * sets.
	 */
	public static  MirrorTypeDialog newInstance(int aMirrorType)
	{
		MirrorTypeDialog rv = new MirrorTypeDialog();
		Bundle args = new Bundle();
		args.putInt("mirrorType", aMirrorType);
		rv.setArguments(args);
		return rv;
	}
	
	public static interface MirrorListener
	{
		public void setMirror(int aMirror);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A stored type outside 0..4 matches no case and leaves position 0 preselected.
		int mt = 0;
		
		switch (getArguments().getInt("mirrorType"))
		{
		case 0:
			mt = 0;
			break;
		case 1:
			mt = 1;
			break;
		// Types 2, 3 and 4 appear at positions 3, 4 and 2; for example, stored type 4 is
		// preselected at position 2.
		case 2:
			mt = 3;
			break;
		case 3:
			mt = 4;
			break;
		case 4:
			mt = 2;
			break;
		}

		String[] items = {getString(R.string.settings_mirror_classic),
							getString(R.string.settings_mirror_circular),
							getString(R.string.settings_mirror_classic2),
							getString(R.string.settings_mirror_tiles),
							getString(R.string.settings_mirror_square)
						};
		
		AlertDialog d = new AlertDialog.Builder(getActivity())
										.setTitle(R.string.settings_mirror)
										.setCancelable(true)
										.setSingleChoiceItems(items, mt, 
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// The activity must implement MirrorListener, or
														// this cast throws ClassCastException.
														MirrorListener listener = (MirrorListener)getActivity();
														
														// Without the unlock, choosing one of these rows
														// shows the upgrade prompt and closes the dialog
														// without calling setMirror.
														if ((!ProChecker.isUnlocked(getActivity())) && ((which == 2) || (which == 3) || (which == 4)))
														{
															MarketLauncher.showProOnlyDialog(getActivity());
												            dialog.dismiss();
														}
														else
														{							
															// This is the inverse of the mapping in onCreateDialog(), so both
															// switches must change together when a type is added
															// or moved.
															switch (which)
															{
															case 0:
																listener.setMirror(0);
																break;
															case 1:
																listener.setMirror(1);
																break;
															case 2:
																listener.setMirror(4);
																break;
															case 3:
																listener.setMirror(2);
																break;
															case 4:
																listener.setMirror(3);
																break;
															}
															
															dialog.dismiss();
														}
													}
											           }
										)
										.create();
		return d;
	}
}
