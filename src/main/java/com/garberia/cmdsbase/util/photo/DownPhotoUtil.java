/*
 * Fetches images over HTTP and caches them as files on external storage, returning decoded
 * bitmaps. downloadPhotoAva and downloadGoodsPhoto use the last path segment of the address as the
 * local file name. Each returns the cached file from PHOTO_DIR or DOC_PHOTO_GOODS when it is
 * usable. Otherwise it calls a private download method that buffers the whole response, decodes
 * it, and hands the bitmap to a save method that writes JPEG into the same directory.
 * downloadMixAudioIcon runs on its own thread, writes the raw bytes to the given file and then
 * signals the Handler.
 */
package com.garberia.cmdsbase.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.garberia.cmdsbase.util.CharUtil;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.CheckNetwork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownPhotoUtil {

	public static final String AD_Path = "garberia/SweetSleep/user/ad";
	public static final String mixPicPath = "garberia/SweetSleep/user/mixpic";

	/**
	 * 下载商品图片
	 * 
	 * @param file
	 *            存放目录
	 * @param allPath
	 *            下载地址
	 * @param rename
	 *            存放的文件名
	 * @return
	 */
	private Bitmap downgoodloadPhoto(File file, String allPath, String rename) {
		try {
			// Uses a 5000 ms connect timeout, then buffers the whole body in memory in 1 KiB
			// reads.
			URL u = new URL(allPath);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.connect();
			InputStream inStream = null;
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			// The finally closes the stream and disconnects even when reading fails; the outer
			// catch then logs and returns null.
			try {
				inStream = conn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inStream.read(buffer)) != -1) {
					outstream.write(buffer, 0, len);
				}
			} finally {
				if (inStream != null) {
					inStream.close();
				}
				conn.disconnect();
			}

			byte[] dataImage = outstream.toByteArray();
			outstream.close();
			inStream.close();
			Log.v("downloadPhoto", "dataImage.length::" + dataImage.length);
			Bitmap bitmapImage = null;
			// Payloads over 1024 bytes decode at half width and height (inSampleSize 2), so an
			// 800x600 image becomes 400x300 with a quarter of the pixels; smaller payloads decode
			// at full size.
			if (dataImage.length > 1024) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 2;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmapImage = BitmapFactory.decodeByteArray(dataImage, 0,
						dataImage.length, opts);
			} else {
				bitmapImage = BitmapFactory.decodeByteArray(dataImage, 0,
						dataImage.length);
			}
			// Saves the possibly downsampled bitmap, re-encoded, not the original bytes. If
			// decoding gave null, the save throws and the catch below returns null, leaving an
			// empty file that downloadGoodsPhoto later deletes.
			savegoodBitmap(file, bitmapImage, rename);
			return bitmapImage;
		} catch (Exception e) {
			Log.d("downloadPhoto", "下载异常");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 保存图片
	 * 
	 * @param file
	 *            存放目录
	 * @param bitmap
	 *            图片
	 * @param rename
	 *            存放的文件名
	 */
	private void savegoodBitmap(File file, Bitmap bitmap, String rename) {
		Log.d("downloadPhoto", "saveBitmap::file::" + file.getPath());
		// The file argument is only logged; the target is always DOC_PHOTO_GOODS/rename. The
		// directory is created first so createNewFile can succeed.
		File pictureFile = new File(BitmapUtil.DOC_PHOTO_GOODS, rename);
		File goodsDir = BitmapUtil.DOC_PHOTO_GOODS;
		if (!goodsDir.exists()) {
			goodsDir.mkdirs();
		}
		try {
			pictureFile.createNewFile();
			FileOutputStream out = new FileOutputStream(pictureFile);
			try {
				// Writes JPEG at quality 100; the finally closes the stream even if compression
				// throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("downloadPhoto", "saveBitmap::保存成功file::" + file.getPath());
	}

	/**
	 * 下载头像图片
	 * 
	 * @param file
	 *            存放目录
	 * @param allPath
	 *            下载地址
	 * @param rename
	 *            存放的文件名
	 * @return
	 */
	private Bitmap downloadPhoto(File file, String allPath, String rename) {
		try {
			Log.d("downloadPhoto", "allPath::" + allPath);
			URL u = new URL(allPath);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.connect();
			InputStream inStream = conn.getInputStream();
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outstream.write(buffer, 0, len);
			}

			byte[] dataImage = outstream.toByteArray();
			outstream.close();
			inStream.close();
			Log.v("downloadPhoto", "dataImage.length::" + dataImage.length);
			Bitmap bitmapImage = null;
			// Same sizing rule as the goods download: above 1024 bytes the image decodes at half
			// size.
			if (dataImage.length > 1024) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 2;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmapImage = BitmapFactory.decodeByteArray(dataImage, 0,
						dataImage.length, opts);
			} else {
				bitmapImage = BitmapFactory.decodeByteArray(dataImage, 0,
						dataImage.length);
			}
			saveBitmap(file, bitmapImage, rename);
			return bitmapImage;
		} catch (Exception e) {
			Log.d("downloadPhoto", "下载异常");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 保存图片
	 * 
	 * @param file
	 *            存放目录
	 * @param bitmap
	 *            图片
	 * @param rename
	 *            存放的文件名
	 */
	private void saveBitmap(File file, Bitmap bitmap, String rename) {
		Log.d("downloadPhoto", "saveBitmap::file::" + file.getPath());
		// Saves under PHOTO_DIR whatever the file argument is.
		File pictureFile = new File(BitmapUtil.PHOTO_DIR, rename);
		File photoDir = BitmapUtil.PHOTO_DIR;
		// When the directory is missing it is only created, and nothing is written on this call.
		// downloadPhotoAva creates it beforehand, so on that path the write happens.
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		} else {
			try {
				pictureFile.createNewFile();
				FileOutputStream out = new FileOutputStream(pictureFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.d("downloadPhoto", "saveBitmap::保存成功file::" + file.getPath());
		}
	}

	/**
	 * 下载头像
	 * 
	 * @param userId
	 *            存放的用户ID
	 * @param name
	 *            图片名
	 */
	public Bitmap downloadPhotoAva(int userId, String name) {
		try {
			File file = BitmapUtil.PHOTO_DIR;
			if (!file.exists()) {
				file.mkdirs();
			}
			Log.v("downloadPhotoAva", "name::" + name);
			// The local name is the text after the last '/': 'img/u/12.jpg' gives '12.jpg', and a
			// name without '/' is used whole.
			String[] n = name.split("/");
			String rename = n[n.length - 1];
			Log.v("downloadPhotoAva", "rename::" + rename);
			File pictureFile = new File(file + "/" + rename);
			// 判断本地是否有保存该图片
			if (pictureFile.length() == 0) {
				pictureFile.delete();
			}
			if (pictureFile.exists()) {
				return BitmapFactory.decodeFile(pictureFile.getPath());
			}
			Log.d("test", "不存在图片，开始下载");
			// The name is handed to new URL unchanged as the download address.
			return downloadPhoto(file, name, rename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 下载商品图片
	 * @param name
	 */
	public Bitmap downloadGoodsPhoto(String name) {
		Log.v("test", "商品图片连接：：" + name);
		String[] n = name.split("/");
		String rename = n[n.length - 1];
		File file = BitmapUtil.DOC_PHOTO_GOODS;
		if (!file.exists()) {
			file.mkdir();
		}
		File pictureFile = new File(file + "/" + rename);
		Bitmap bitmap;
		// 判断本地是否有保存该图片
		if (pictureFile.exists()) {
			bitmap = BitmapFactory.decodeFile(pictureFile.getPath());
			if (bitmap != null) {
				return bitmap;
			}
			pictureFile.delete();
		}
		try {
			Log.d("test", "不存在图片，开始下载");
			// The address goes through CharUtil.CodeChange before download, while the local name
			// comes from the raw address.
			String allPath = CharUtil.CodeChange(name);
			return downgoodloadPhoto(file, allPath, rename);
		} catch (Exception e) {
			Log.d("downloadPhoto", "下载异常");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 下载混合图片
	 *
	 */
	public static void downloadMixAudioIcon(Context context,
			final String path, final File iconFile, final Handler handler) {
		// When checkNetwork3 reports false, nothing starts and the Handler receives no message;
		// only a log line records it.
		if (CheckNetwork.checkNetwork3(context)) {
			MyThread.startNewThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The target is recreated empty before the request, so a failed download
						// leaves an empty file and sends no message.
						if (iconFile.exists()) {
							iconFile.delete();
							iconFile.createNewFile();
						} else {
							iconFile.createNewFile();
						}
						Log.d("downloadMixAudioIcon", "path::" + path);
						URL u = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) u
								.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(5 * 1000);
						conn.connect();
						InputStream inStream = conn.getInputStream();
						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = inStream.read(buffer)) != -1) {
							outstream.write(buffer, 0, len);
						}

						byte[] dataImage = outstream.toByteArray();
						outstream.close();
						inStream.close();
						// The raw bytes are written without decoding. After the file is closed,
						// the Handler gets an empty message with a fixed what code, sent from the
						// worker thread.
						FileOutputStream fos = new FileOutputStream(iconFile);
						fos.write(dataImage);
						fos.flush();
						fos.close();
						// 通知图标下载成功
						handler.sendEmptyMessage(10000002);
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("downloadMixAudioIcon", "下载失败，删除下载，原因可能是服务器不存在该图片");
					}
				}
			});
		} else {
			Log.d("downloadMixAudioIcon", "下载失败，没有网络");
		}
	}
}
