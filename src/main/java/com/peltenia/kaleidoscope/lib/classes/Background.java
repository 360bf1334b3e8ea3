/*
 * Defines the fixed background choices, each an id, a localized name and an ARGB color; values
 * builds new instances on every call and findById searches them.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;

import com.peltenia.kaleidoscope.R;

public final class Background {

	public long nameResId;
	public String name;
	public int color;
	public int id;
	private Context context;

	private Background(Context context, int id, int nameResId, int color) {
		this.context = context;
		this.id = id;
		this.nameResId = nameResId;
		this.name = context.getString(nameResId);
		this.color = color;
	}

	/**
	 * Linear scan over values; an unknown id such as 3 throws Error instead of returning null.
	 */
	public static Background findById(Context context, int id) {
		Background[] bg = values(context);
		for (int i = 0; i < bg.length; i++) {
			if (bg[i].id == id) {
				return bg[i];
			}
		}
		throw new Error("Background not found");
	}

	public static Background[] values(Context context) {
		return new Background[] {
				new Background(context, 1, R.string.background_white, 0xFFFFFFFF),
				new Background(context, 2, R.string.background_black, 0xFF000000)
		};

	}

}
