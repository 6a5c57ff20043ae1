/*
 * Supplies the six fixed cheer drawables both as grid thumbnails and, for sending, as full-size
 * bitmaps. Both getView and getCheerBitmap index cheerImages by grid position, so a tapped cell
 * and the image sent always match.
 */
package com.ixlalor.stepscommon.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlalor.stepscommon.R;
import com.ixlalor.stepscommon.utils.AppLog;

public final class CheersGridAdapter extends BaseAdapter {
	private Context context;
	final CheersGridView activity;

	/**
	 * The array order defines the grid positions; a position outside 0 to 5 makes the array index
	 * throw.
	 */
	private int[] cheerImages = {
			R.drawable.cheer_thumbsup,
			R.drawable.cheer_bear,
			R.drawable.cheer_heart,
			R.drawable.cheer_ball,
			R.drawable.cheer_redshoes,
			R.drawable.cheer_star};

	public CheersGridAdapter(CheersGridView activity, Context c) {
		super();
		this.activity = activity;
		context = c;
	}

	public final Bitmap getCheerBitmap(int position)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
	    // Turning off density scaling keeps the bitmap at the resource's own pixel size, so the
	    // sent image does not depend on the sender's screen density.
	    options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
				cheerImages[position], options);
		AppLog.logInfo("bitmap Size", (bitmap.getWidth()) + "w " + (bitmap.getHeight())+ "h");
		return bitmap;
	}
	public final int getCount() {
		return cheerImages.length;
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		ImageView imageView;
		// New views get a fixed 85 by 85 pixel cell, center cropping and padding; recycled views
		// already have these settings and only get a new image.
		if (convertView == null) {  // if it's not recycled, initialize some attributes
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
		} else {
			imageView = (ImageView) convertView;
		}

		imageView.setImageResource(cheerImages[position]);
		return imageView;
	}
}
