/*
 * Runs doInBack on a background thread, with an optional progress dialog shown before it and
 * dismissed after it. It then calls onPost on the main thread with the exception doInBack threw,
 * or null on success. Subclasses implement both hooks, and the dialog options must be set before
 * execute.
 */
package com.garberia.cmdsbase.util.web;

import android.os.AsyncTask;
import android.content.Context;
import android.util.Log;

import com.garberia.cmdsbase.util.dialog.MyProgressBarDialog;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;

/**
 * 
 * AsynTask封装类，可以指定callback，失败后回调，和成功都通知
 *
 */
abstract class NetAsyncTask extends AsyncTask<Void, Void, Void> {
	protected Context ctx;
	/**
	 * This field is written on the background thread and read in onPostExecute; AsyncTask makes
	 * the write visible there.
	 */
	private Exception e;
	
	
	private  MyProgressBarDialog dialog;
	/**是否打开dialog*/
	private  boolean openDialog = true;
	private String text;
	
	protected NetAsyncTask(Context ctx) {
		super();
		this.ctx = ctx;
	}
	protected NetAsyncTask(Context ctx,boolean openDialog) {
		super();
		this.ctx = ctx;
		this.openDialog = openDialog;
	}
	
	protected NetAsyncTask(Context ctx,boolean openDialog ,String text) {
		super();
		this.ctx = ctx;
		this.openDialog = openDialog;
		this.text = text;
	}
	
	/**
	 * 设置是否需要打开 dialog
	 * @param openDialog
	 */
	public NetAsyncTask setOpenDialog(boolean openDialog) {
		this.openDialog = openDialog;
		return this;
	}
	
	public void setDialog(MyProgressBarDialog dialog) {
		this.dialog = dialog;
		// Forces openDialog on, so onPreExecute shows this dialog instead of one from
		// MyProgressBarDialogUtil.
		this.openDialog = true;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(openDialog){
			if(dialog == null){
				// Without a dialog from setDialog, one is built from the optional text.
				dialog = MyProgressBarDialogUtil.getDialog(ctx,text);
			}
			dialog.show();
		}
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			doInBack();
		} catch (Exception e) {
			Log.v("tkz", "e::"+e.toString());
			this.e = e;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if(openDialog && dialog.isShowing()){
			dialog.dismiss();
		}
		
		// onPost runs even when doInBack failed, so subclasses must check e for null.
		onPost(e);
	}
	
	/**
	 * 在后台线程上执行
	 */
	abstract protected void doInBack() throws Exception;
	
	/**
	 * 在main thread 上操作，请注意重写此方法
	 * @param e
	 */
	abstract protected void onPost(Exception e);
}
