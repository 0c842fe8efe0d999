package com.melredor.sdk;

import com.melredor.sdk.verify.MelreDorToken;

/**
 * The game's callbacks. Result codes are the raw ints that MiSDK reports (1 init, 4 channel login,
 * 5 login failed, 2 not logged in, 10 paid or paying, 11 pay failed, 0 no network).
 */
public interface MLSDKListener {
	/**
	 * code is one of the raw ints listed above, and msg is the text that goes with it.
	 */
	void onResult(int code, String msg);

	void onLoginResult(MelreDorToken token);

	void onLogout();
}
