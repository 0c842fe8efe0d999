/*
 * Permission-request callback that decides whether SDK initialization goes ahead. When permissions
 * are granted, or the SDK allows refusal, it initializes at once. Otherwise the last two digits of
 * the current channel choose between a blocking explanation dialog and initializing anyway. The
 * "isExcuteAskPermission" preference records which of the two was taken.
 */
package com.melredor.sdk;

import android.util.Log;

import com.melredor.sdk.permission.PermissionCallback;

/**
 * 申请权限的回调实现
 * 具体实现见每一个回调方法的实现
 *
 */
final class InitPermissionCallback implements PermissionCallback {
	final MLSDK sdk;
	/**
	 * 申请权限的回调实现
	 * @param sdk
	 */
	InitPermissionCallback(MLSDK sdk) {
		this.sdk = sdk;
	}
    @Override
    public final void permissionGranted() {
    	
    	Log.d("MLSDK", "权限申请成功");
        sdk.init(MLSDK.getInstance().getContext());
    }

    @Override
    public final void permissionRefused() {

    	Log.d("MLSDK", "权限申请失败："+sdk.permissionInfo);
    	// canRefusePermission() decides whether a refusal still lets the game start normally.
    	if (sdk.canRefusePermission()) {
    		sdk.init(MLSDK.getInstance().getContext());
    	} else {
    		String channelStr = Integer.toString(MLSDK.getInstance().getCurrChannel());
    		// Takes the last two decimal digits of the channel, e.g. channel 1036 gives "36" and
    		// 1002 gives "02", which Integer.valueOf reads as 2.
    		String appCode = channelStr.substring(channelStr.length()-2, channelStr.length());
    		 // For these five codes the permission is required: initialization is not run, and the
    		 // custom dialog is shown instead.
    		 if (Integer.valueOf(appCode) == 2 || 
     		  		Integer.valueOf(appCode) == 36 || 
     		  		Integer.valueOf(appCode) == 34 || 
     		  		Integer.valueOf(appCode) == 35 || 
     		  		Integer.valueOf(appCode) == 61) {

                 sdk.preferences.edit().putBoolean("isExcuteAskPermission", false).commit();
                   sdk.customPerDialog("读写设备码是必要的权限，如不授予该权限将无法运行游戏。请放心，我们保证权限仅用于必要功能");
     		  		
     	  	} else {

                // Every other code marks the request as done and initializes despite the refusal.
                sdk.preferences.edit().putBoolean("isExcuteAskPermission", true).commit();
                sdk.init(MLSDK.getInstance().getContext());
     	  	}
 	    	 
    	}
    }
}
