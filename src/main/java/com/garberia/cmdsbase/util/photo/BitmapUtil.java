/*
 * Starts camera and photo-picker activities for a result and turns their replies into a Uri, a
 * file path or a decoded bitmap. Each launcher first checks that external storage is mounted and
 * creates PHOTO_DIR if it is absent; otherwise it only shows a toast. Camera captures are directed
 * to a file in PHOTO_DIR. The request codes given to startActivityForResult come back in the
 * caller's onActivityResult. There, getPicUriCallBack yields the returned Uri, getPath resolves it
 * to a file path, and getAvatarBitmap reads a saved file back from PHOTO_DIR.
 */
package com.garberia.cmdsbase.util.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.garberia.cmdsbase.R;

import java.io.File;
import java.io.FileInputStream;

public class BitmapUtil {

	/**
	 * Distinct request codes, so onActivityResult can tell which launcher a reply belongs to.
	 */
	public static final int PIC_FROM_CAMERA = 0;
	public static final int PIC_FROM_PHOTOALBUM = 1;
	public static final int PIC_FROM_CUTPHOTO = 2;

	// 头像存放目录
	public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/" + "garberia/SweetSleep/user/");
	/**
	 * Goods image directory, package-private so that DownPhotoUtil can cache downloaded pictures
	 * there.
	 */
	static final File DOC_PHOTO_GOODS = new File(Environment.getExternalStorageDirectory() + "/" + "garberia/SweetSleep/goods/"); // 存放下载的照片
	/**
	 * Paths relative to external storage that match the two directory constants above.
	 */
	public static final String AVATAR_PATH = "garberia/SweetSleep/user/";
	public static final String GOODS_PATH = "garberia/SweetSleep/goods/";

	/*
	 * 照相
	 * 
	 * @param activity
	 * 
	 * @param bitmap
	 */

	public static void showPicFromCamera(Activity activity, String fileName, Bitmap bitmap) {
		String state = Environment.getExternalStorageState();
		System.out.println(state.equals(Environment.MEDIA_MOUNTED));
		// Without mounted external storage there is nowhere to write the capture, so only a toast
		// is shown.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			File outputImage = new File(PHOTO_DIR, fileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// EXTRA_OUTPUT tells the camera app to write the full picture to this file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));
			activity.startActivityForResult(intent, PIC_FROM_CAMERA);
		} else {
			Toast.makeText(activity, R.string.more_user_management_add_user_sd, Toast.LENGTH_LONG).show();
		}
	}

	public static void showPicFromCamera2(Activity activity, String fileName, Bitmap bitmap) {
		String state = Environment.getExternalStorageState();
		System.out.println(state.equals(Environment.MEDIA_MOUNTED));
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			File outputImage = new File(PHOTO_DIR, fileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
	        Uri uri;
	        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
	            //7.0以上通过媒体库插入记录获取Uri
	            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	            ContentValues contentValues= new ContentValues(1);
	            contentValues.put(MediaStore.Images.Media.DATA,outputImage.getAbsolutePath());
	            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
	          
	        } else {
	            /*
	             *安卓7.0之前的方式
	             */
	            uri = Uri.fromFile(outputImage);
	        }
	        //将uri放到intent中
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	        Log.e("hehe", "showPicFromCamera2: "+intent+"      "+activity );
			activity.startActivityForResult(intent, PIC_FROM_CAMERA);
		} else {
			Toast.makeText(activity, R.string.more_user_management_add_user_sd, Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * 去相册
	 *
	 * @param activity
	 */

	public static void showPicFromPhotoAlbum(Activity activity) {

		String state = Environment.getExternalStorageState();
		System.out.println(state.equals(Environment.MEDIA_MOUNTED));
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (!PHOTO_DIR.exists()) {
				boolean mkdirs = PHOTO_DIR.mkdirs();
				System.out.println(mkdirs);
			}
			// 选取相册里面的照片
			Intent intent;
			try {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				} else {
					intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				}

				intent.setType("image/*");
				activity.startActivityForResult(intent, PIC_FROM_PHOTOALBUM);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(activity, R.string.more_user_management_add_user_no_photo_ablbum, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, R.string.more_user_management_add_user_sd, Toast.LENGTH_LONG).show();
		}

	}

	/*
	 * 照相/去相册回调的uri
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public static Uri getPicUriCallBack(int requestCode, int resultCode,
			Intent data) {
		// Returns the Intent's data Uri only for RESULT_OK with non-null data; requestCode is not
		// consulted.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null)
				return data.getData();
		}
		return null;
	}

	/*
	 * 根据uri找到路由位置
	 *
	 * @param uri
	 *
	 * @param activity
	 *
	 * @return
	 */

	public static String getPath(Uri uri, Activity activity) {
		String path;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			Log.e("hehe", "getPath: "+path );
		} else {
			path = getPath(uri);
			Log.e("hehe", "getPath: "+path );
		}
		return path;
	}

	/*
	 * 根据uri获取路径
	 * 
	 * @param uri
	 * 
	 * @return
	 */

	private static String getPath(Uri uri) {
		return uri.getPath();
	}

	public static Bitmap getAvatarBitmap(Context context, String fileName) {
		File sourceFile = new File(PHOTO_DIR, fileName);
		Log.e("BitmapUtil:AvatarBitmap", "sourceFile=" + sourceFile.toString());
		// Returns null when the file is missing or is a directory, and also when decodeFile cannot
		// decode the data.
		if (sourceFile.isFile()) {
			try {
				return BitmapFactory.decodeFile(sourceFile.getPath());
			} catch (Exception e) {

				Log.e("getAvatarBitmap", "failed");
				e.printStackTrace();
			}
		}
		return null;
	}
}
