/*
 * Defines the fixed set of color palettes. getAll builds a fresh array of Palette objects on each
 * call, in display order, and indexOf and findById search that array by id. Colors are 24-bit RGB
 * values with no alpha byte. A palette flagged locked stays locked only while ProChecker reports
 * the app as not unlocked, and its name then gets the localized pro-version suffix.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;

import com.peltenia.kaleidoscope.R;

public final class Palette
{
	private Context c;

	public int id;
	public long nameRes;
	public String name;
	public int[] colors; 
	public boolean locked;

	/**
	 * The short-circuit && calls ProChecker only for palettes flagged locked. locked and name are
	 * fixed at construction, so an object built before an unlock keeps the old flag and suffix.
	 */
	private Palette(Context context, int id, boolean locked, int nameRes, int[] colors)
	{
		this.c = context;

		this.locked = locked && !ProChecker.isUnlocked(c);
		this.id = id;
		this.nameRes = nameRes;
		this.name = context.getString(nameRes) + (this.locked ? " (" + context.getString(R.string.pro_version) + ")" : "");
		this.colors = colors;
	}

	/**
	 * Returns the position in getAll's order, not the id. When no palette has the id, the fixed
	 * position 11 is returned.
	 */
	public static int indexOf(Context context, int paletteId)
	{
		Palette[] palettes = getAll(context);
		for (int i = 0; i < palettes.length; i++)
			if (palettes[i].id == paletteId)
				return i;
		return 11;
	}

	/**
	 * Unlike indexOf, an unknown id has no fallback and raises an Error.
	 */
	public static Palette findById(Context context, int paletteId)
	{
		Palette[] palettes = getAll(context);
		for (int i = 0; i < palettes.length; i++)
			if (palettes[i].id == paletteId)
				return palettes[i];
		// Такого быть не должно
		throw new Error("Palette not found");
	}
	
	/**
	 * Every id here is unique, but ids are not in array order. indexOf reports array positions, so
	 * reordering entries changes its results while findById results stay the same. Each call
	 * rebuilds all entries and loads every name string again.
	 */
	public static Palette[] getAll(Context c)
	{
		return new Palette[] {
			new Palette(c, 13, false, R.string.palette_blackwhite, new int[] { 0x111111, 0x333333, 0x555555, 0x777777, 0x999999, 0xbbbbbb, 0xdddddd, 0xffffff}),
			new Palette(c, 11, false, R.string.palette_peacock, new int[] { 0x303030, 0x7F0000, 0x7F3300, 0x7F6A00, 0x5B7F00, 0x267F00, 0x007F0E, 0x007F46, 0x007F7F, 0x004A7F, 0x00137F, 0x21007F, 0x57007F, 0x7F006E, 0x7F0037, 0x404040, 0xFF0000, 0xFF6A00, 0xFFD800, 0xB6FF00, 0x4CFF00, 0x00FF21, 0x00FF90, 0x00FFFF, 0x0094FF, 0x0026FF, 0x4800FF, 0xB200FF, 0xFF00DC, 0xFF006E, 0x808080, 0xFF7F7F, 0xFFB27F, 0xFFE97F, 0xDAFF7F, 0xA5FF7F, 0x7FFF8E, 0x7FFFC5, 0x7FFFFF, 0x7FC9FF, 0x7F92FF, 0xA17FFF, 0xD67FFF, 0xFF7FED, 0xFF7FB6 } ),
			new Palette(c, 8, false, R.string.palette_paints, new int[] { 0x404040, 0xFF0000, 0xFF6A00, 0xFFD800, 0xB6FF00, 0x4CFF00, 0x00FF21, 0x00FF90, 0x00FFFF, 0x0094FF, 0x0026FF, 0x4800FF, 0xB200FF, 0xFF00DC, 0xFF006E } ),
			new Palette(c, 9, false, R.string.palette_cocktail, new int[] { 0x303030, 0x7F0000, 0x7F3300, 0x7F6A00, 0x5B7F00, 0x267F00, 0x007F0E, 0x007F46, 0x007F7F, 0x004A7F, 0x00137F, 0x21007F, 0x57007F, 0x7F006E, 0x7F0037 } ),
			new Palette(c, 10, false, R.string.palette_neonlights, new int[] { 0x808080, 0xFF7F7F, 0xFFB27F, 0xFFE97F, 0xDAFF7F, 0xA5FF7F, 0x7FFF8E, 0x7FFFC5, 0x7FFFFF, 0x7FC9FF, 0x7F92FF, 0xA17FFF, 0xD67FFF, 0xFF7FED, 0xFF7FB6 } ),
			new Palette(c, 1, false, R.string.palette_frostyday, new int[] { 0xE5A977, 0xFCE6AC, 0xC4E5D4, 0x62938D, 0x3E687E }),
			new Palette(c, 2, false, R.string.palette_drypebbles, new int[] { 0xE6E2D7, 0xDDC9B1, 0xC5AEA6, 0x978A82, 0x868A89 }),
			new Palette(c, 4, false, R.string.palette_wetpebbles, new int[] { 0x72909B, 0x75AAA4, 0x789A82, 0xA7A471, 0xE5A657, 0xC66D4D, 0x7D4E3E, 0x432F28, 0x11110F }),
			new Palette(c, 3, false, R.string.palette_tulips, new int[] { 0x2AAA3D, 0xFBD22A, 0xFC8006, 0xEA0627, 0x9A0444 }),
			new Palette(c, 5, false, R.string.palette_avocado, new int[] { 0x4A7337, 0x6B8C21, 0xDDD48F, 0xCDA989, 0x704012 }),
			new Palette(c, 6, false, R.string.palette_frostyblush, new int[] { 0xCA937F, 0xF1B5B5, 0xE6DCE7, 0x9FD5F1, 0x70B6EA }),
			new Palette(c, 7, false, R.string.palette_eveningcity, new int[] { 0x0365D2, 0x84899F, 0xF3CA4C, 0xF29D30, 0xEC5B08 }),
			new Palette(c, 12, false, R.string.palette_grapes, new int[] { 0x5E9047, 0xC1DC67, 0xB4AA3B, 0xAB7BB9, 0xA1476D }),
			new Palette(c, 22, false, R.string.palette_mountainandsky, new int[] { 0x00192A, 0x083392, 0x05ACD7, 0x59E7E9, 0x6494B4, 0xBBCFE6, 0xFDFDFD }),
			new Palette(c, 14, true, R.string.palette_coffeewithcream, new int[] { 0xE0D7D0, 0xFDDA76, 0xFEA841, 0x9B2A0A, 0x310B08 }),
			new Palette(c, 15, true, R.string.palette_lilacsinthefog, new int[] { 0x656A70, 0x775240, 0xAB8B7E, 0x6A3C7C, 0x38B9E3 }),
			new Palette(c, 16, true, R.string.palette_noon, new int[] { 0x71CAB8, 0xFFF000, 0xFF9C00, 0x600001, 0x000000 }),
			new Palette(c, 17, true, R.string.palette_dawn, new int[] { 0x396BA6, 0x469C9B, 0xC5AF98, 0xFC8FB8, 0xAE79BD }),
			new Palette(c, 18, true, R.string.palette_spices, new int[] { 0xC51C07, 0xBFCA0E, 0xFBD00F, 0x8C7860, 0x3B4D61 }),
			new Palette(c, 19, true, R.string.palette_autumnshore, new int[] { 0x0471C3, 0x95634C, 0xC9642C, 0xF5E5CE, 0xD8DD2B }),
			new Palette(c, 20, true, R.string.palette_emerald, new int[] { 0x019002, 0x84E502, 0x7BCFBF, 0x14899B, 0x002923 }),
			new Palette(c, 21, true, R.string.palette_oldpapers, new int[] { 0x043227, 0x097168, 0xFFCC88, 0xFA482E, 0xF4A32E }),
			new Palette(c, 23, true, R.string.palette_ocean, new int[] { 0x000000, 0x000519, 0x000A32, 0x00507D, 0x0096C8, 0x56C5B8, 0xACF5A8, 0xD3FAD3, 0xFAFFFF }),
		};
	}
}
