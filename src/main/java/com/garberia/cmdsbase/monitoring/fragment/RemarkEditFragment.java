/*
 * Provides a text box for writing or editing a remark, driven by messages sent to the Handler from
 * getHandler. Message 1 focuses the box and opens the keyboard, 2 appends the trimmed text as a
 * new remark, 3 closes the keyboard, and 4 replaces the remark at the index given to
 * change2EditMode. Saving and editing then notify the main Handler with 6 and 8. Each text change
 * reports the current length to the main Handler with what 5. The view must exist before these
 * messages or mode switches arrive, since all of them use editText.
 */
package com.garberia.cmdsbase.monitoring.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;

public class RemarkEditFragment extends Fragment {


	public static final int HANDLER_PUTSOFTINPUT = 1;
	public static final int HANDLER_SAVE_REMARK = 2;
    public static final int HANDLER_HIDE_SOFTINPUT = 3;
    public static final int HANDLER_EDIT_REMARK= 4;
	private View rootView;
	private EditText editText;
	private Handler mainHandler;
	private Handler handler;
	/**
	 * Position of the remark being edited, set by change2EditMode and used by HANDLER_EDIT_REMARK;
	 * it stays -1 until then, and change2AddMode leaves it unchanged.
	 */
	private int index = -1;

	
	public RemarkEditFragment() {
		super();
		// The Handler is created in the constructor, so it binds to the Looper of the thread that
		// constructs the fragment.
		initHandler();
	}
	
	public static RemarkEditFragment getInstance(Handler mainHandler) {
		RemarkEditFragment fragment = new RemarkEditFragment();
		fragment.mainHandler = mainHandler;
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_remark_edit, container, false);
		
		init();
		
		initView();
		
		loadView();
		
		return rootView;
	}

	private void init() {

	}

	private void initView() {
		editText = (EditText) rootView.findViewById(R.id.fragment_remark_edit_edittext);
	}
	
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_PUTSOFTINPUT:
					
					// Focus and the keyboard request run 600 ms after the message arrives.
					postDelayed(new Runnable() {

						@Override
						public void run() {

							editText.requestFocus();
							InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(editText, 0);
						}
					}, 600);
					
					break;
				case HANDLER_SAVE_REMARK:
					    // Trimmed, so surrounding spaces aren't stored; an empty text is still
					    // passed on.
					    String content = editText.getText().toString().trim();
					    SharedPreferencesUtil.appendRemark(getActivity(), content);
					    
					    mainHandler.sendEmptyMessage(6);
					
					break;				
				case HANDLER_HIDE_SOFTINPUT:
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					
					break;
				case HANDLER_EDIT_REMARK:
					content = editText.getText().toString().trim();
				    SharedPreferencesUtil.editRemark4Index(getActivity(), content, index);
				    
				    mainHandler.sendEmptyMessage(8);
				    
					break;
				}
			}

		};
	}

	public Handler getHandler() {
		return handler;
	}

	private void loadView() {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);

		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// This is the length of the untrimmed text, so it can differ from the length of
				// what saving stores.
				int length = s.length();
	
				
				Message message = Message.obtain();
				message.what = 5;
				message.obj = length;
				
				mainHandler.sendMessage(message);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void change2AddMode() {
		editText.setText("");
	}
	
	public void change2EditMode(String remark, int index) {
		editText.setText(remark);
		// Puts the cursor after the existing text.
		editText.setSelection(remark.length());
		this.index = index;
	}
}
