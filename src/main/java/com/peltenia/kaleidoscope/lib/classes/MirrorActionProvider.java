/*
 * Supplies an action-bar submenu of mirror modes and routes each choice to the hosting activity,
 * which must implement MirrorTypeDialog.MirrorListener. Menu item ids are the mirror codes passed
 * to setMirror, and codes 2, 3 and 4 need ProChecker.isUnlocked, otherwise the pro-only dialog
 * appears.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ActionProvider;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.dialogs.MirrorTypeDialog;

@SuppressLint("NewApi")
public class MirrorActionProvider extends ActionProvider {
	Context mContext;
	
	public MirrorActionProvider(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	MenuItem.OnMenuItemClickListener mMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			
			// Expects the provider's context to be a ContextThemeWrapper around the Activity; any
			// other context type makes the cast throw.
			final Activity activity = ((Activity) ((ContextThemeWrapper) mContext).getBaseContext());
			
			MirrorTypeDialog.MirrorListener mirrorListener = ((MirrorTypeDialog.MirrorListener) activity);
			int id = item.getItemId();
			// Ids 0 and 1 always apply; choosing tiles (id 2) while locked shows the pro prompt
			// instead.
			if (ProChecker.isUnlocked(activity) || (id != 2 && id != 3 && id != 4)) {
				mirrorListener.setMirror(id);
			} else {
				MarketLauncher.showProOnlyDialog(activity);
			}
			// Returning true consumes the click.
			return true;
		}
	};
	
    @Override
    public View onCreateActionView(MenuItem forItem) {
    	return super.onCreateActionView(forItem);
    }
    
    @Override
    public boolean hasSubMenu() {
    	return true;
    }
    
    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
    	// The submenu is prepared again each time it opens, so clearing first keeps entries from
    	// piling up.
    	subMenu.clear();
    	subMenu.add(0, 0, 0, mContext.getString(R.string.settings_mirror_classic))
	    	.setIcon(R.drawable.ic_mirror_classic)
	    	.setOnMenuItemClickListener(mMenuItemClickListener);
    	subMenu.add(0, 1, 1, mContext.getString(R.string.settings_mirror_circular))
	    	.setIcon(R.drawable.ic_mirror_circular)
	    	.setOnMenuItemClickListener(mMenuItemClickListener);
    	// Id and display order differ here: classic2 carries id 4 but shows third.
    	subMenu.add(0, 4, 2, mContext.getString(R.string.settings_mirror_classic2))
	    	.setIcon(R.drawable.ic_mirror_classic2)
	    	.setOnMenuItemClickListener(mMenuItemClickListener);
    	subMenu.add(0, 2, 3, mContext.getString(R.string.settings_mirror_tiles))
	    	.setIcon(R.drawable.ic_mirror_tiles)
	    	.setOnMenuItemClickListener(mMenuItemClickListener);
    	subMenu.add(0, 3, 4, mContext.getString(R.string.settings_mirror_square))
				.setIcon(R.drawable.ic_mirror_square)
				.setOnMenuItemClickListener(mMenuItemClickListener);
    }
}
