/*
 * Sends the user to the pro app's market details page, showing an error dialog when no activity
 * handles the market URI, and offers that page from a pro-only prompt.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.peltenia.kaleidoscope.R;

public final class MarketLauncher {
	public static void openInPlayStore(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.peltenia.kaleidoscope.pro"));
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// Fallback when nothing handles the URI: an alert whose OK button only dismisses it.
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle(context.getString(R.string.googleplay));
			dialog.setMessage(context.getString(R.string.googleplay_error));
			dialog.setPositiveButton(context.getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog.show();
		}
	}
	
	/**
	 * Install forwards the same context to openInPlayStore; Cancel only closes the dialog.
	 */
	public static void showProOnlyDialog(final Context context) {
		new AlertDialog.Builder(context)
		.setTitle(R.string.googleplay)
		.setMessage(R.string.googleplay_proonlytext)
		.setPositiveButton(R.string.install,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						MarketLauncher.openInPlayStore(context);
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
	}
}
