/*
 * Background task that reports the current role to the ping endpoint and passes the reply to
 * sdk.http_Ping. It picks the external platform's base URL, app key and token when an external SDK
 * is present and a cached external token exists; otherwise it uses the SDK's own. The request body
 * holds the role, server, age and token, and is signed into an X-App-Sign header.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送Ping请求的异步任务
 * 这里根据不同的情况获取对应的网络接口地址，并把角色信息发送到Ping接口
 * @see #doInBackground(String...)
 *
 */
final class PingTask extends AsyncTask<String, Void, String> {
	final MLSDK sdk;
	PingTask(MLSDK sdk) {
		super();
		this.sdk = sdk;
	}
    @Override
    protected final String doInBackground(String... params) {
        Log.d("MLSDK", " =================The Ping============ ");
        try {
            // Without role data there is nothing to report, so an empty string goes to http_Ping.
            if(null==sdk.userExtraData) {
                return "";
            }
            String mainUrl = MLSDK.getInstance().getMainURL();
            Map<String, String> header_map = MLHttpUtils.getHeaderParams();
            Map<String, String> value_map = new HashMap<String, String>();
            String appkey = MLSDK.getInstance().getAppKey();
            
            //有外部平台accessToken时取外部的地址、appkey和accessToken
            String ext_accessToken = sdk.getCache("ext_accessToken");
            // Both conditions must hold: an external SDK is present and a non-empty cached
            // external token exists.
            if (ThirdGetParamsTool.isContainExtSdk()
            		&& (null != ext_accessToken && ext_accessToken.length()>0) ) {
            	mainUrl = ThirdGetParamsTool.getExtMainUrl();
            	appkey = ThirdGetParamsTool.getExtAppkey();
                
            	value_map.put("accessToken", ext_accessToken);
                Log.d(MLSDK.TAG, "ext_accessToken:" + ext_accessToken);
			} else {
				value_map.put("accessToken", sdk.getAccessToken()); 

			}
            
            String dataUrl = mainUrl.replace("://", "://gd");
            value_map.put("roleId", sdk.userExtraData.getMapUserExtraData().get("roleId"));
            
            /* add age param in ping */
            String ageStr = sdk.getCache("age");
            // An empty cached age is sent as "-1".
            if (ageStr.equals("")) {
                ageStr = "-1";
            }
            
            value_map.put("age", ageStr);
            value_map.put("roleName", sdk.userExtraData.getMapUserExtraData().get("roleName"));
            value_map.put("serverId", sdk.userExtraData.getMapUserExtraData().get("serverId"));
            value_map.put("serverName", sdk.userExtraData.getMapUserExtraData().get("serverName"));
            // The signature covers the body and the headers before X-App-Sign is added, using the
            // app key chosen above.
            String X_App_Sign = MLHttpUtils.Sign(value_map, header_map, appkey);
            header_map.put("X-App-Sign", X_App_Sign);
            String result = MLHttpUtils.sendPost(dataUrl + "/gameEvent/Ping", value_map, header_map);
            // A null reply or any exception yields "", so http_Ping always gets a non-null string.
            if (null == result) {
                return "";
            }
            Log.d("MLSDK", " The Ping result is " + result);
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected final void onPostExecute(String result) {
        sdk.http_Ping(result);
    }
}
