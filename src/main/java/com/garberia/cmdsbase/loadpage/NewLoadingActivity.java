/*
 * Shows the loading layout and, each time it resumes, either sends the user to the permission
 * screen or opens MainActivity and closes itself. It goes to the permission screen when any listed
 * permission is still denied. The permission screen's answer comes back through onActivityResult,
 * which either closes this screen or opens the main page.
 */
package com.garberia.cmdsbase.loadpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.garberia.cmdsbase.MainActivity;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.loadpage.permision.PermissionsActivity;
import com.garberia.cmdsbase.loadpage.permision.PermissionsChecker;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class NewLoadingActivity extends BaseActivity{
	 private static final int REQUEST_CODE = 0; // 请求码
    private PermissionsChecker mPermissionsChecker; // 权限检测器

	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snore_activity_loading);
		// init must run here, before onResume, because onResume dereferences both the checker and
		// the handler.
		init();
	}
	@Override
	protected void init() {
		 mPermissionsChecker = new PermissionsChecker(this);
		handler=new Handler();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// After the permission screen's result this screen may already be finishing: it then
		// neither asks again nor opens the main page a second time.
		if (isFinishing()) {
			return;
		}
		 // getPermissions also replaces the static PERMISSIONS with only the missing names, so the
		 // permission screen is handed just those.
		 if (mPermissionsChecker.getPermissions(PermissionsChecker.PERMISSIONS).length > 0) {
	            startPermissionsActivity();
	        } else {
	            // A 0 ms delay posts loadMain to the handler's queue instead of running it inside
	            // onResume itself.
	            handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadMain();
						
					}

	            	
				}, 0);
	           
	        }

	}
	/**
	 * 进入主页面，并且把该页面退出
	 */
	private void loadMain() {
		Intent  intent=new Intent(this, MainActivity.class);
		startActivity(intent);
		anim = 1;
		loadAnim();
		this.finish();
	}
	/**
	 * 请求用户允许权限
	 */
	 private void startPermissionsActivity() {
	        PermissionsActivity.startActivityForResult(this, REQUEST_CODE,PermissionsChecker.PERMISSIONS);
	    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 权限被拒绝则退出，否则进入主页面
		 */
		  if (requestCode == REQUEST_CODE && resultCode == 1) {
	            finish();
	        } else {
	            loadMain();
	        }

	}


}
