package com.melredor.sdk.utils;

import com.melredor.sdk.MLSDK;

/**
 * An external platform's address and key, ExtMainURL and ExtAppKey in ml_config.properties; the
 * shipped settings hold none.
 */
public class ThirdGetParamsTool {

	public static boolean isContainExtSdk() {
		// Both keys must be present, and either one missing gives false.
		return getExtMainUrl() != null && getExtAppkey() != null;
	}

	public static String getExtMainUrl() {
		return MLSDK.getInstance().getConfig("ExtMainURL");
	}

	public static String getExtAppkey() {
		return MLSDK.getInstance().getConfig("ExtAppKey");
	}
}
