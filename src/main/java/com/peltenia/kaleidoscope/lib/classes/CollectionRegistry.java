/*
 * Provides the hard-coded list of collection add-on packages, each a localized title plus the
 * package and activity names that the adapters use to check installation and load assets.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;
import android.content.res.Resources;

import com.peltenia.kaleidoscope.R;

import java.util.ArrayList;

public final class CollectionRegistry {

	public final static class CollectionInfo {

		/**
		 * Its PackageManager is what CollectionAdapter uses to resolve the activity.
		 */
		Context context;
		public String title;
		String packageName;
		String activityName;

		public CollectionInfo(Context cx, String nm, String pack, String act) {
			context = cx;
			title = nm;
			packageName = pack;
			activityName = act;
		}

	}

	/**
	 * Builds a new list on each call with three entries in fixed order; they share one activity
	 * class name and differ only in package.
	 */
	public static ArrayList<CollectionInfo> getCollections(
			Context context) {
		Resources res = context.getResources();
		ArrayList<CollectionInfo> infos = new ArrayList<CollectionRegistry.CollectionInfo>();
		infos.add(new CollectionInfo(context, res
				.getString(R.string.collection_pattern),
				"com.peltenia.kaleidoscope.collection.pattern",
				"com.peltenia.kaleidoscope.collection.MainActivity"));
		infos.add(new CollectionInfo(context, res
				.getString(R.string.collection_mosaic),
				"com.peltenia.kaleidoscope.collection.mosaic",
				"com.peltenia.kaleidoscope.collection.MainActivity"));
		infos.add(new CollectionInfo(context, res
				.getString(R.string.collection_newyear),
				"com.peltenia.kaleidoscope.collection.newyear",
				"com.peltenia.kaleidoscope.collection.MainActivity"));
		return infos;
	}
}
