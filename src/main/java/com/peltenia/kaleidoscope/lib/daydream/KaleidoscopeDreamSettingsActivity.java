/*
 * Settings screen for the daydream plus a static helper the dream service calls to ready its
 * image. prepareSourceImage saves default settings under "daydream", loads the saved image or,
 * when none exists, generates a pattern and saves it as "image", then always writes a copy as
 * "image_daydream". The activity builds its preferences from XML in onPostCreate, keeps the
 * animation-type summary showing the chosen entry, and opens the shared import/export dialog on
 * click.
 */
package com.peltenia.kaleidoscope.lib.daydream;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.MainActivity;
import com.peltenia.kaleidoscope.lib.classes.KaleidoscopeSettings;
import com.peltenia.kaleidoscope.lib.classes.ProChecker;
import com.peltenia.kaleidoscope.lib.classes.SourceImage;

public class KaleidoscopeDreamSettingsActivity extends PreferenceActivity {

	public ProChecker params = new ProChecker();
	
	public static void prepareSourceImage(Context context)
	{
		// Locking on the given context serialises concurrent calls that pass the same context.
		synchronized (context)
		{
			KaleidoscopeSettings settings = KaleidoscopeSettings.ofDefaults(context);
			settings.save("daydream");
			SourceImage source = SourceImage.loadSavedImage(context);
			if(source.getBitmap() == null)
			{
				// With no saved image, a pattern built from the default settings is generated and
				// stored as "image" so later loads find it.
				source.setBitmap(SourceImage.generatePattern(context, settings));
				SourceImage.saveImageAs(source.getContext(), source.bitmap, "image");
			}

			SourceImage.saveImageAs(source.getContext(), source.bitmap, "image_daydream");
		}
	}
	
	@Override
	 protected void onCreate(Bundle savedInstanceState){
	  super.onCreate(savedInstanceState);
	 
	 }
	 
	 @SuppressWarnings("deprecation")
	 @Override
	 protected void onPostCreate(Bundle savedInstanceState) {
	  super.onPostCreate(savedInstanceState);
	 
	  addPreferencesFromResource(R.xml.daydream_pref);
	  final ListPreference list_anim = (ListPreference)findPreference("daydream_animation_type");
	  // Shows the current entry label as soon as the screen opens.
	  list_anim.setSummary(list_anim.getEntry());
	  list_anim.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	  {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) 
		{
			ListPreference list_anim = (ListPreference)preference;
			// The value is set here because the preference stores it only after this listener
			// returns true; without it getEntry would still give the old label.
			list_anim.setValue(String.valueOf(newValue));
			list_anim.setSummary(list_anim.getEntry());
			
			
			return true;
		}
	  });	  

	  Preference daydream_config_import = findPreference("daydream_config_import"); 
	  daydream_config_import.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
	  {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			
			MainActivity.showImportExportDialog(KaleidoscopeDreamSettingsActivity.this, false);
			return true;
		}
	  });	  
	 
	  

	 }

}
