/*
 * Lists the .jpg assets of one installed collection package for a grid, reserving position 0 for a
 * back tile and mapping later positions to imagePaths index position - 1. setCollection opens the
 * package's AssetManager and rebuilds the path list, so it has to run before thumbnails load. Each
 * getView starts an AsyncTask that decodes a 150x150 thumbnail off the main thread and applies it
 * only if the view's tag still matches.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.classes.CollectionRegistry.CollectionInfo;

import java.io.IOException;
import java.util.ArrayList;

public final class CollectionImageAdapter extends BaseAdapter {
	public Context context;
	public CollectionInfo collection;
	
	private ArrayList<String> imagePaths;
	private LayoutInflater inflater;
	private AssetManager assets;
	
	public CollectionImageAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imagePaths = new ArrayList<String>();
	}
	
	/**
	 * Non-positive bounds fall back to the display's shorter side, e.g. 1080 on a 1080x1920
	 * screen; lookup or decode failures return a blank transparent bitmap of the chosen size.
	 */
	public Bitmap loadBitmap(int position, int maxWidth, int maxHeight) {
		Point size = DisplayHelper.getDisplaySize(context);
		int minSize = Math.min(size.x, size.y);
		if (maxWidth <= 0) {
			maxWidth = minSize;
		}
		if (maxHeight <= 0) {
			maxHeight = minSize;
		}
		Bitmap bitmap;
		try {
			String fileName = imagePaths.get(position);
			bitmap = DisplayHelper.loadAssetBitmap(assets, fileName, maxWidth, maxHeight);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
		} catch (RuntimeException e) {
			e.printStackTrace();
			bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}
	
	public void setCollection(CollectionInfo info) {
		collection = info;
		try {
			String packageName = info.packageName;
			assets = context.getPackageManager().getResourcesForApplication(packageName).getAssets();
			imagePaths = new ArrayList<String>();
			try {
				String[] files = assets.list("");
				for (String file : files) {
					// Only the text after the first dot is compared, so a.jpg matches while
					// a.b.jpg and a.JPG do not.
					String[] nameParts = file.split("\\.");
					if (nameParts.length > 1) {
						if (nameParts[1].equals("jpg")) {
							imagePaths.add(file);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Skipped when the package can't be found, leaving the earlier paths and assets in
			// place.
			notifyDataSetChanged();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getCount() {
		// The extra slot is the back tile at position 0.
		return imagePaths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position - 1;
	}

	@Override
	public View getView(final int position, View cv, ViewGroup parent) {
		
		if (cv == null) {
			cv = inflater.inflate(R.layout.item_collectionimage, parent, false);
		}
		
		final ImageView imageView = (ImageView) cv.findViewById(R.id.image);
		// The tag records which position this view now shows, checked when the async load
		// finishes.
		imageView.setTag(position);
		new AsyncTask<Integer, Bitmap, Bitmap>() {

			@Override
			protected void onPreExecute() {
				imageView.setImageBitmap(null);
				if (position <= 0) {
					imageView.setBackgroundColor(0xFF666666);
				} else {
					imageView.setBackgroundColor(0xFF222222);
				}
	        }
			
			@Override
			protected Bitmap doInBackground(Integer... params) {
				// Position 0 arrives as -1 and gets no bitmap, which onPostExecute turns into the
				// back icon.
				if (params[0] < 0) {
					return null;
				}
				
				return loadBitmap(params[0], 150, 150);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				if (result == null) {
					imageView.setImageResource(R.drawable.ic_back);
				} else if ((Integer) imageView.getTag() == position){
					imageView.setImageBitmap(result);
				}
			}
		
		}.execute(position - 1);

		return cv;
	}
	
}
