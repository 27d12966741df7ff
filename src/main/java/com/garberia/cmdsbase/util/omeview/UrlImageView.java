/*
 * Downloads a bitmap for a URL on a background thread through DownPhotoUtil and MyThread. The url
 * and bitmap are then passed through a Handler bound to the looper of the thread that built the
 * view. The bitmap is shown as the view's background.
 */
package com.garberia.cmdsbase.util.omeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.garberia.cmdsbase.util.photo.DownPhotoUtil;
import com.garberia.cmdsbase.util.thread.MyThread;

public class UrlImageView extends ImageView {
	private static final String TAG = "UrlImageView";
	private  String URL ;
	private  boolean load = false;
	private  Bitmap bitmap ;
	public UrlImageView( Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(String url) {
		this.URL = url;
		loadGoodsPhoto();
		
	}

	public void loadGoodsPhoto() {
		// Each result is tagged with the URL that was requested, not the field's later value.
		final String url = URL;
		MyThread.startNewThread(new Runnable() {
			public void run() {
				// 下载图片
				Bitmap result = new DownPhotoUtil().downloadGoodsPhoto(url);
				// When the download returns null, nothing is sent and the current background
				// stays.
				if (result != null) {
					Log.d(TAG, "loadGoodsPhoto::下载成功::");
					load = true; // 加载成功
					handler.sendMessage(handler.obtainMessage(0, new Object[] { url, result }));

				}

			};
		});

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.v(TAG, "handleMessage()");
			Object[] pair = (Object[]) msg.obj;
			// A result from an earlier setUrl call is dropped when the URL has changed since.
			// TextUtils.equals also matches two nulls.
			if (!TextUtils.equals((String) pair[0], URL)) {
				return;
			}
			bitmap = (Bitmap) pair[1];
			UrlImageView.this.invalidate();
			BitmapDrawable db = new BitmapDrawable(bitmap);
			UrlImageView.this.setBackgroundDrawable(db);

		}
	};
}
