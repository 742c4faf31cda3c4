/*
 * Loads a bitmap on a background thread and shows it as an ImageView's background, dismissing an
 * optional progress dialog when done. The view's tag supplies the file name, which is passed with
 * files and scaleneed to BitmapCache_manageBigImg.query; onPostExecute then shows the result, or
 * the about_logo drawable when no bitmap came back.
 */
package com.pelviza.utils;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.pelviza.R;

/**
 * 处理图片的读取
 */
public class ImageLoaderTask_manageBigImg extends
		AsyncTask<ImageView, Void, Bitmap> {
	ImageView mimageView;
	Bitmap mbitmap = null;
	ProgressDialog dialog;
	String files;
	int scaleneed;

	public ImageLoaderTask_manageBigImg(ProgressDialog dialog, int scaleneed,
			String files) {
		this.dialog = dialog;
		this.scaleneed = scaleneed;
		this.files = files;
	}

	@Override
	protected Bitmap doInBackground(ImageView... imageView) {
		mimageView = imageView[0];
		// The tag must be set before execute, since its toString() is the file name; a null view
		// gives a null result.
		return mimageView != null ? loadImageFile(imageView[0].getTag()
				.toString()) : null;
	}

	private Bitmap loadImageFile(String filename) {
		try {

			// Any exception from building or querying the cache is swallowed, leaving mbitmap null
			// so the fallback logo is shown.
			mbitmap = new BitmapCache_manageBigImg(mimageView, files,
					scaleneed).query(filename);

		} catch (Exception e) {

		}
		return mbitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);

		if (isCancelled()) {
			bitmap = null;
		}
		// The dialog is cancelled whether or not a bitmap was loaded.
		if (dialog != null)
			dialog.cancel();

		if (mimageView != null && bitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			mimageView.setBackgroundDrawable(bd);
		} else if (mimageView != null) {
			mimageView.setBackgroundResource(R.drawable.about_logo);
		}
	}
}
