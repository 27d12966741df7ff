package com.garberia.cmdsbase.loadpage.permision;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 权限请求页面：请求传入的权限，全部允许时返回 PERMISSIONS_GRANTED，否则返回 PERMISSIONS_DENIED
 */
public class PermissionsActivity extends Activity {
	private static final int PERMISSIONS_GRANTED = 0;
	private static final int PERMISSIONS_DENIED = 1;
	private static final String EXTRA_PERMISSIONS = "permissions";

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The checker looks at the real grant state of every permission asked for, also when the
		// request was interrupted and the arrays here are empty.
		boolean denied = new PermissionsChecker(this)
				.getPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)).length > 0;
		setResult(denied ? PERMISSIONS_DENIED : PERMISSIONS_GRANTED);
		finish();
	}
}
