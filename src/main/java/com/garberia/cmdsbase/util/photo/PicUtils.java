package com.garberia.cmdsbase.util.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cropping and scaling of avatar and cover pictures.
 */
public class PicUtils {

	/** Request code of the crop result. */
	private static final int PIC_FROM_CUTPHOTO = 2;

	/**
	 * Opens the system crop screen for a square picture; the cropped bitmap comes back in the
	 * result's "data" extra. The caller writes it to fileName in BitmapUtil.PHOTO_DIR.
	 */
	public static void showPicToCutPhoto(Uri source, Activity activity, String fileName) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, PIC_FROM_CUTPHOTO);
	}

	/**
	 * Writes the cropped bitmap of a crop result to outputPath as JPEG, lowering the quality in
	 * steps of 10 until the file is at most size KB.
	 */
	public static void showCutPhoto(Intent data, int size, String outputPath)
			throws FileNotFoundException {
		Bitmap bitmap = data.getExtras().getParcelable("data");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > size && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		FileOutputStream fos = new FileOutputStream(outputPath);
		try {
			out.writeTo(fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Power-of-two sample size that keeps the picture at least reqWidth x reqHeight. */
	public static int getZoomSacleByHeightAndWidth(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		while (options.outWidth / (scale * 2) >= reqWidth
				&& options.outHeight / (scale * 2) >= reqHeight) {
			scale *= 2;
		}
		return scale;
	}

	public static Bitmap getBitmapByZoomSacle(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
