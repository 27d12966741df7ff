/*
 * Checks whether the active network is available. When it is not, checkNetwork also shows a dialog
 * that can open the system settings, and falls back to a short notice if the dialog cannot be
 * shown. checkNetwork3 only reports the state and returns false on any error.
 */
package com.garberia.cmdsbase.util.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.other.OMEToast;

public class CheckNetwork {
	
	
		/**
		 * 检查是否有网络存在。如果无网络，弹框提示并提供开启网络，如果有网络返回true；
		 * @param myContext
		 * @return false:无网 true:有网
		 */
		
		public static boolean checkNetwork(final Context myContext){

			final ConnectivityManager connectivityManager = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean netState = false;
			//检查网络 
			if(connectivityManager.getActiveNetworkInfo()!=null){
				netState = connectivityManager.getActiveNetworkInfo().isAvailable();
			}

			// The result is returned right away; the dialog does not wait for the user's choice.
			if(!netState){//无网
				try{
					AlertDialog.Builder myBuilder = new AlertDialog.Builder(myContext).setMessage(R.string.checknet_nonet_to_link);
					myBuilder.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										// API levels above 10 open the general settings screen,
										// and older ones open the wireless settings screen.
										if(Build.VERSION.SDK_INT>10){          
											myContext.startActivity(new Intent(Settings.ACTION_SETTINGS));//3.0以上打开设置界面
										} else {
											myContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
										} 
										// 开启网络
									} catch (Exception e) {
										e.printStackTrace();
										// If starting the settings screen fails, the dialog is
										// closed instead.
										dialog.cancel();
									}
								}
							});
					myBuilder.setNeutralButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							});
					myBuilder.create();
					myBuilder.show();
				}catch(Exception e){
					e.printStackTrace();
					OMEToast.show(myContext, R.string.checknet_nonet_to_link);
				}
				
			}
			return netState;
		}
		
public static boolean checkNetwork3(Context ctx){
			
			boolean netState = false;
			try{
				
				//检查
				ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
				// Any exception in this check, including one from getSystemService, is caught and
				// leaves the result false.
				if(connectivityManager.getActiveNetworkInfo()!=null){
					netState = connectivityManager.getActiveNetworkInfo().isAvailable();
				}
				
			}catch(Exception e){
				e.printStackTrace();

			}
			return netState;
		}
}
