/*
 * A modal progress dialog built from my_dialog_progressbar: a spinner with a title line, plus a
 * content line that setFinishText reveals once the work ends. Back presses are consumed and
 * outside touches are ignored, so only code can close it. Instances are made through
 * MyProgressBarDialogUtil because the constructor is package-private.
 */
package com.garberia.cmdsbase.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garberia.cmdsbase.R;

/**
 * Class described:
 * 带进度条的对话框；
 */
public class MyProgressBarDialog extends Dialog {
	
	private View view;
	private ProgressBar progressBar;
	private TextView tv_titel,tv_content;
	
	MyProgressBarDialog(Context context) {
		super(context, R.style.myDialog);
		
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_dialog_progressbar, null);
		progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
		tv_titel = (TextView)view.findViewById(R.id.dialog_text_title);
		tv_content = (TextView)view.findViewById(R.id.dialog_text_content);
		// Applies the enteralpha animation to the root view before it becomes the content.
		view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.enteralpha));
		setCanceledOnTouchOutside(false);
		setContentView(view);
		setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true marks the back key as handled, so the dialog stays open; other
				// keys fall through to default handling.
				if(keyCode==KeyEvent.KEYCODE_BACK) {  
					return true;
				} else {  
					return false;
				}
			}});
	}
	
	public void setMsg(String msg){
		if(tv_titel != null){
			tv_titel.setText(msg);
		}
	}
	public void setMsg(int msgId){
		if (tv_titel != null){
			tv_titel.setText(msgId);
		}
	}
	
	/**
	 * Switches to the finished state: hides the spinner, replaces the title and shows the content
	 * text. It does nothing when either text view was not found in the layout.
	 */
	void setFinishText(int titelId,int contentId){
		if(tv_titel != null&&tv_content != null){
			progressBar.setVisibility(View.GONE);
			tv_titel.setText(titelId);			
			tv_content.setText(contentId);
			tv_content.setVisibility(View.VISIBLE);
		}
	}
	
	void setFinishText(String titel,String content){
		if(tv_titel != null&&tv_content != null){
			progressBar.setVisibility(View.GONE);
			tv_titel.setText(titel);
			tv_content.setText(content);
			tv_content.setVisibility(View.VISIBLE);
		}		
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
}
