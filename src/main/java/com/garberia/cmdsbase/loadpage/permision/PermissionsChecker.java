/*
 * Finds which of a fixed set of runtime permissions the app is still denied. getPermissions tests
 * each requested name and returns the denied ones in input order. It also overwrites the shared
 * static PERMISSIONS array with that result, so a later call that passes PERMISSIONS checks only
 * the names that were missing before.
 */
package com.garberia.cmdsbase.loadpage.permision;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检测器
 */
public class PermissionsChecker {
	public static String[] PERMISSIONS = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.MODIFY_AUDIO_SETTINGS};
			
	    private final Context mContext;
     
	    public PermissionsChecker(Context context) {
	        // The application context is kept rather than the caller's, so the checker does not
	        // hold a reference to an activity.
	        mContext = context.getApplicationContext();
	    }

	   
		/**
		 * 返回缺少的权限，并保存到PERMISSIONS
		 */
	    public String[] getPermissions(String... permissions) {
	    

	    	List<String>permissionList=new ArrayList<String>() ; 
	               for (String permission : permissions) {
	            	
	                if (lacksPermission(permission)) {
	                	permissionList.add(permission);
	                 
	                }
	            }
	               // Example: if only CAMERA and RECORD_AUDIO are denied, pers holds those two in
	               // input order; if none are denied it has length 0.
	               String pers[]=new String[permissionList.size()];
	               for (int i = 0; i < permissionList.size(); i++) {
	            	   pers[i]=permissionList.get(i);
	            	
				}
	               PERMISSIONS=pers;
	        return pers;
	    }

	    // 判断是否缺少权限
	    private boolean lacksPermission(String permission) {
	        return ContextCompat.checkSelfPermission(mContext, permission) ==
	                PackageManager.PERMISSION_DENIED;
	    }
}
