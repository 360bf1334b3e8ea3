/*
 * Shows the collections from CollectionRegistry in an adapter view, checking per row whether the
 * collection's activity resolves on the device. When it does, the row shows a four-way mirrored
 * preview of the package's first asset, and a click hides the collections view and hands the
 * collection to the CollectionImageAdapter behind the collectionImages grid. When it doesn't, the
 * row shows a download icon and a click opens the package's market details page.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.classes.CollectionRegistry.CollectionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CollectionAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<CollectionInfo> collections;
	private LayoutInflater inflater;
	
	public CollectionAdapter(Context context) throws PackageManager.NameNotFoundException {
		this.context = context;
		this.collections =  CollectionRegistry.getCollections(context);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Reads the collection package's assets through its Resources and decodes the first file at
	 * the asset root to fit 150x150; any failure, including an empty listing (files[0] then
	 * throws), yields a blank transparent 150x150 bitmap.
	 */
	private Bitmap createPreview(CollectionInfo collection) {
		Bitmap bitmap;
		try {
			String packageName = collection.packageName;
			AssetManager assets = context.getPackageManager().getResourcesForApplication(packageName).getAssets();
			String[] files = assets.list("");
			bitmap = DisplayHelper.loadAssetBitmap(assets, files[0], 150, 150);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		} catch (RuntimeException e) {
			e.printStackTrace();
			bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}
	
	@Override
	public int getCount() {
		return collections.size();
	}

	@Override
	public Object getItem(int position) {
		return collections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, since the list is built once in the constructor.
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		
		if (cv == null) {
			cv = inflater.inflate(R.layout.item_collection, parent, false);
		}
		
		final CollectionInfo collection = collections.get(position);
		TextView name = (TextView) cv.findViewById(R.id.name);
		final ImageView image = (ImageView) cv.findViewById(R.id.image1);
		
		// Explicit intent to the collection's activity; when nothing matches, the collection is
		// treated as not installed and the download branch runs.
		Intent intent= new Intent();
        intent.setClassName(collection.packageName, collection.activityName);
		PackageManager man = collection.context.getPackageManager();
		List<ResolveInfo> list = man.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
		
			Bitmap img = createPreview(collection);
			
			// Mirror image 
			final Bitmap mirrorImage = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
			final Canvas can = new Canvas(mirrorImage);
			final Paint p = new Paint();
			// The unchanged source goes down first, so the right and bottom halves keep the
			// original pixels.
			can.drawBitmap(img, 0, 0, p);
			
			can.save();
			Matrix horizontalMatrix = new Matrix();
			horizontalMatrix.preScale(-1, 1, (float)img.getWidth()/2, 0);
			// The left half is clipped and overwritten with a horizontal flip around the center;
			// at 150px width, destination column 10 takes source column 139.
			can.clipRect(new RectF(0,0,img.getWidth()/2f, img.getHeight()));
			can.drawBitmap(img, horizontalMatrix, p);
			can.restore();
			
			can.save();
			Matrix verticalMatrix = new Matrix();
			verticalMatrix.preScale(1, -1, 0, (float)img.getHeight()/2);
			// The top half is then replaced by the vertically flipped, already left-right mirrored
			// bitmap, so all four quadrants derive from the source's bottom-right quadrant.
			can.clipRect(new RectF(0,0,img.getWidth(), img.getHeight()/2f));
			can.drawBitmap(mirrorImage, verticalMatrix, p);
			can.restore();
			
			// The source isn't needed after compositing, so its pixels are freed at once.
			img.recycle();
			img = mirrorImage;
			
			image.setImageBitmap(img);
			cv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					View rootView = view.getRootView();
					View collectionsView = rootView.findViewById(R.id.collections);
					GridView gridView = (GridView) rootView.findViewById(R.id.collectionImages);
					collectionsView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					
					// Casts the grid's adapter to CollectionImageAdapter; setCollection reloads it
					// with this collection's images.
					CollectionImageAdapter adapter = (CollectionImageAdapter) gridView.getAdapter();
					adapter.setCollection(collection);
				}
			});
		} else {
			image.setImageResource(R.drawable.ic_menu_download);	
			cv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Without a handler for the market URI the click only logs the failure.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("market://details?id=" + collection.packageName));
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		name.setText(collection.title);
		
		return cv;
	}
}
