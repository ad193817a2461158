package com.evvenia.photomemory;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 *	Adapts a cursor to be the data source of a gridview
 */
public class PixAdapter extends BaseAdapter {

	final SelectPixActivity activity;
	Context context;
	ContentResolver contentResolver;
	BitmapFactory.Options options;

	public PixAdapter(SelectPixActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
		contentResolver = this.activity.getContentResolver();

		options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		String[] mediaCols = { "_id", "_data", "orientation" };
		// The cursor of an earlier screen is replaced, so it is closed first.
		if (SelectPixActivity.cursor != null) SelectPixActivity.cursor.close();
		SelectPixActivity.cursor = contentResolver.query(this.activity.mediaUri, mediaCols, null, null, null);
		// Other classes read the shared cursor with these column indexes.
		SelectPixActivity.idColumn = SelectPixActivity.cursor.getColumnIndex("_id");
		SelectPixActivity.orientationColumn = SelectPixActivity.cursor.getColumnIndex("orientation");
	}

	@Override
	public int getCount() {
		// A null cursor gives an empty grid.
		return SelectPixActivity.cursor == null ? 0 : SelectPixActivity.cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Reuses recycled views. New ones get a square thumbSize layout.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(SelectPixActivity.thumbSize, SelectPixActivity.thumbSize));
		} else {
			imageView = (ImageView) convertView;
		}
		Bitmap thumb = null;
		if (SelectPixActivity.cursor.moveToPosition(position)) {
			int imageId = SelectPixActivity.cursor.getInt(SelectPixActivity.idColumn);
			thumb = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			// A picture with no thumbnail, such as a damaged file, leaves its cell empty.
			if (thumb == null) {
				imageView.setImageBitmap(null);
				return imageView;
			}
			Matrix matrix = new Matrix();
			// Rotates the thumbnail by the orientation column, in degrees.
			matrix.postRotate(SelectPixActivity.cursor.getInt(SelectPixActivity.orientationColumn));
			// The thumbnail's shorter side is used for both sides, so the result is square.
			int side = Math.min(thumb.getWidth(), thumb.getHeight());
			Bitmap finalThumb = Bitmap.createBitmap(thumb, 0, 0, side, side, matrix,false);
			// Copied as mutable so the Canvas below can draw the frame onto it.
			finalThumb = finalThumb.copy(Bitmap.Config.RGB_565,true);
			if (SelectPixActivity.selectedIds != null && SelectPixActivity.selectedIds.contains(imageId)) {
				Canvas canvas = new Canvas(finalThumb);
				canvas.drawBitmap(SelectPixActivity.frameBitmap, 0, 0, null);
			}
			imageView.setImageBitmap(finalThumb);
		}
		return imageView;
	}
}
