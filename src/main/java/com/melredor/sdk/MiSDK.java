/*
 * Bridges the MLSDK layer to the Xiaomi game center SDK as a lazily created singleton. A small
 * state enum tracks init and login; login() initializes first if needed, and pay() requires a
 * logged-in state. Platform calls run through MLSDK.runOnMainThread, and each outcome is reported
 * back with MLSDK.onResult using a numeric code. A successful login stores the uid and session id,
 * which toChannelPayExt later copies into the order request.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.melredor.MelreDorPay;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

public class MiSDK {

	/**
	 * getInstance() here creates the singleton while the class initializes; the resulting name is
	 * "MiSDK".
	 */
	protected final static String TAG = MiSDK.getInstance().getClass()
			.getSimpleName();
	private static MiSDK instance;
	/**
	 * Declaration order matters: isInited and isLogined compare ordinals, so a new state must be
	 * placed at the right position.
	 */
	enum SDKState {
		StateDefault, StateIniting, StateInited, StateLogin, StateLogined
	}

	private SDKState state;

	public static MiAppInfo appInfo;

	private SharedPreferences sp;

	private MiSDK() {
		state = SDKState.StateDefault;
	}

	/**
	 * Lazy creation with no synchronization, so the first call should come from one thread.
	 */
	public static MiSDK getInstance() {
		if (instance == null) {
			instance = new MiSDK();
		}
		return instance;
	}

	/**
	 * Tells the Xiaomi platform the user has agreed, opens the preferences file, reports code 1
	 * and marks the SDK as inited.
	 */
	public void initActivitySDK() {
		// Any exception from onUserAgreed is swallowed, so initialization still reports success.
		try {
			MiCommplatform.getInstance().onUserAgreed(
					MLSDK.getInstance().getContext());
			
			
		} catch (Exception e) {
		}
		sp = MLSDK.getInstance().getContext()
				.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
		Log.d(TAG, "init XiaoMiSDK");
		MLSDK.getInstance().onResult(1,
				"init success");
		state = SDKState.StateInited;
	}

	private String uid;
	private String sessionId;  

	public void login() {
		// Initializes on demand, so login() can be called before initActivitySDK().
		if (state.ordinal() < SDKState.StateInited.ordinal()) {
			initActivitySDK();
		}
		// Without a network, code 0 is reported and the login dialog is never opened.
		if (!MLSDKTools.isNetworkAvailable(MLSDK.getInstance().getContext())) {
			MLSDK.getInstance().onResult(0, "The network now is unavailable");
			return;
		}
		MLSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					MiCommplatform.getInstance().miLogin(
							MLSDK.getInstance().getContext(),
							new OnLoginProcessListener() {

								/***
								 * @param code
								 *            错误码
								 * @param account
								 *            登录成功时的账号信息
								 */
								@Override
								public void finishLoginProcess(int code,
										MiAccountInfo account) {
									// -18006 means the game center helper is missing; code 5 is
									// reported, a toast is shown, and the state is left unchanged.
									if (code == -18006) { // 检测到没有安装游戏中心福利助手，请下载并开启相应权限
										MLSDK.getInstance().onResult(
												5,
												"请下载小米游戏中心福利助手，并开启相应权限");

										showTips("请下载小米游戏中心福利助手，并开启相应权限");
									} else if (code != 0) { // 登录失败
										// Any other nonzero code falls back to inited, so a later
										// retry is allowed.
										state = SDKState.StateInited;
										MLSDK.getInstance()
												.onResult(
														5,
														"login failed.code:"
																+ code);
									} else { // 登录成功
										// On success, code 4 carries the uid, and onLoginResult
										// receives it as "sid" with the session id as "token".
										state = SDKState.StateLogined;
										uid = account.getUid();
										sessionId = account.getSessionId();
										MLSDK.getInstance().onResult(
												4, uid+"");
										Map<String, String> map = new HashMap<String, String>();
										map.put("sid", uid+"");
										map.put("token", sessionId);
										MLSDK.getInstance().onLoginResult(map);
									}
								}
							});
				} catch (Exception e) {
					MLSDK.getInstance().onResult(5,
							e.getMessage());
					Toast.makeText(MLSDK.getInstance().getContext(),
							"login failed:" + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			}
		});

	}
	
	public void submitExtraData(MLUserExtraData data) {
	}

	/**
	 * Only a logged-in session is reset; otherwise the call does nothing. onLogout runs on the
	 * main thread after the state has already changed.
	 */
	public void logout() {
		if (isLogined()) {
			state = SDKState.StateInited;
			MLSDK.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					MLSDK.getInstance().onLogout();

				}
			});
		}
	}

	/**
	 * The process ends only if the Xiaomi exit dialog returns 10001; any other code leaves the
	 * game running.
	 */
	public void exit() {
		MLSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				MiCommplatform.getInstance().miAppExit(MLSDK.getInstance().getContext(), new OnExitListner() {
					@Override
					public void onExit(int code) {
						if (10001 == code) {
							MLSDK.getInstance().getContext().finish();
							System.exit(0);
						}
					}
				});
			}
		});
	}

	private void showTips(final String message) {
		MLSDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MLSDK.getInstance().getContext(), message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Adds the stored uid and session to the caller's map, which is modified in place, before
	 * requesting an order. Both are null until a login succeeds.
	 */
	public void toChannelPayExt(Activity act, MLPayParams data,
			Map<String, String> map) {
		map.put("uid", uid);
		map.put("session", sessionId);
		MelreDorPay.getInstance().toGetOrder(act, data, map);
	}

	/**
	 * Checks login first (code 2), then network (code 0), and only then starts the Xiaomi payment
	 * on the main thread.
	 */
	public void pay(final MLPayParams params) {
		if (!isLogined()) {
			MLSDK.getInstance().onResult(2,
					"The sdk is not logined.");
			return;
		}
		if (!MLSDKTools.isNetworkAvailable(MLSDK.getInstance().getContext())) {
			MLSDK.getInstance().onResult(0, "The network now is unavailable");
			return;
		}
		MLSDK.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				MiBuyInfo miBuyInfo = new MiBuyInfo();
				// The same order ID is sent as both the order ID and the user info.
				miBuyInfo.setCpOrderId(params.getOrderID());
				miBuyInfo.setCpUserInfo(params.getOrderID());
				// The price is divided by 100, e.g. 600 becomes an amount of 6.
				miBuyInfo.setAmount(params.getPrice() / 100);
				try {
					MiCommplatform.getInstance().miUniPay(
							MLSDK.getInstance().getContext(), miBuyInfo,
							new OnPayProcessListener() {

								@Override
								public void finishPayProcess(int code) {
									// Handled as in login: code 5 and a toast. A nonzero code
									// reports 11, and 0 reports 10 ("success or paying").
									if (code == -18006) { // 检测到没有安装游戏中心福利助手，请下载并开启相应权限
										MLSDK.getInstance()
												.onResult(
														5,
														"请下载小米游戏中心福利助手，并开启相应权限");
										showTips("请下载小米游戏中心福利助手，并开启相应权限");
									} else if (code != 0) { // 交易失败
										Log.d(TAG, "pay failed code:" + code);

										MLSDK.getInstance().onResult(
												11,
												"pay failed. code:" + code);
									} else { // 交易成功
										Log.d(TAG, "pay suc");
										MLSDK.getInstance().onResult(
												10,
												"pay success or paying.");
									}
								}
							});
				} catch (Exception e) {
					MLSDK.getInstance().onResult(11, "pay failed:" + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * True for StateInited and every state declared after it.
	 */
	public boolean isInited() {
		return (state.ordinal() >= SDKState.StateInited.ordinal());
	}

	/**
	 * True only for StateLogined, the last declared state.
	 */
	public boolean isLogined() {
		return (state.ordinal() >= SDKState.StateLogined.ordinal());
	}
}
