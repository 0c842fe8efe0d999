/*
 * Posts the channel's login fields, plus the configured channel, to /user/verify and parses the
 * answer into a MelreDorToken.
 */
package com.melredor.sdk.verify;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MelreDorVerify {

	/**
	 * Verifies the channel's login (sid, token) with the back end; null when it does not answer.
	 */
	public static MelreDorToken auth(Map<String, String> params) {
		Map<String, String> value_map = new HashMap<String, String>(params);
		value_map.put("channel", String.valueOf(MLSDK.getInstance().getCurrChannel()));
		String result = MLHttpUtils.sendSignedPost("/user/verify", value_map);
		try {
			if (null == result) {
				return null;
			}
			JSONObject json = new JSONObject(result);
			// Missing fields read as false, "" and -1, so an answer without suc is a failed
			// verify.
			return new MelreDorToken(json.optBoolean("suc"), json.optString("userID"), json.optString("token"),
					json.optInt("age", -1));
		} catch (JSONException e) {
			// An answer that cannot be parsed counts as no answer.
			return null;
		}
	}
}
