/*
 * Holds the SDK's shared state in one lazily created instance and routes work between the game,
 * MiSDK and background tasks. initSDK must come first: it sets the activity, preferences and
 * config that later calls read, then gates init behind the phone-state permission. Network steps
 * run as tasks on one cached thread pool. Their results come back through package methods such as
 * onVerifyResult and http_Notice, which cache values and pass results to the game's listener.
 */
package com.melredor.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.permission.PermissionManager;
import com.melredor.sdk.verify.MelreDorToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The game's entry point: a singleton that keeps the game's activity, the settings of
 * assets/ml_config.properties and the cache, and joins the channel SDK to the MelreDor back end.
 */
public class MLSDK {

	public static final String TAG = "MLSDK";
	private static MLSDK instance;

	Activity context;
	SharedPreferences preferences;
	Dialog loadingDialog;
	MLUserExtraData userExtraData;
	String permissionInfo;
	/**
	 * Shared by InitTask, VerifyTask and PingTask here, and by NoticeTask in InitTask.
	 */
	final Executor executor = Executors.newCachedThreadPool();
	MLUpdater updater;
	final Properties config = new Properties();
	private MLSDKListener listener;

	public static MLSDK getInstance() {
		if (instance == null) {
			instance = new MLSDK();
		}
		return instance;
	}

	public Activity getContext() {
		return context;
	}

	public void setSDKListener(MLSDKListener listener) {
		this.listener = listener;
	}

	/**
	 * Asks for READ_PHONE_STATE first, unless it is granted or a refusal was already recorded;
	 * init follows from the permission's callback.
	 */
	public void initSDK(Activity activity) {
		context = activity;
		preferences = activity.getSharedPreferences("mlsdk", Context.MODE_PRIVATE);
		// A missing or unreadable config is only logged; init goes on with empty settings, so
		// getProperty then returns null.
		try (InputStream in = activity.getAssets().open("ml_config.properties")) {
			config.load(in);
		} catch (IOException e) {
			LogUtil.d("ml_config.properties: " + e.getMessage());
		}
		updater = new MLUpdater(activity);
		String permission = Manifest.permission.READ_PHONE_STATE;
		if (PermissionManager.checkPermission(activity, permission)
				|| preferences.getBoolean("isExcuteAskPermission", false)) {
			init(activity);
		} else {
			permissionInfo = permission;
			PermissionManager.askForPermission(activity, new String[]{permission}, new InitPermissionCallback(this));
		}
	}

	/**
	 * The first launch waits a second through DelayInitRunnable; later ones ask the back end at once.
	 */
	void init(Context cxt) {
		if (!preferences.getBoolean("isExcuteDelayInit", false)) {
			// Posted on the main looper, so the delayed step runs on the UI thread whatever thread
			// called init.
			new Handler(Looper.getMainLooper()).postDelayed(new DelayInitRunnable(this), 1000);
		} else {
			new InitTask(this).executeOnExecutor(executor);
		}
	}

	public void runOnMainThread(Runnable runnable) {
		context.runOnUiThread(runnable);
	}

	public void onResult(int code, String msg) {
		LogUtil.d("onResult " + code + ": " + msg);
		// Results raised before setSDKListener are only logged.
		if (listener != null) {
			listener.onResult(code, msg);
		}
	}

	public void onLoginResult(Map<String, String> map) {
		new VerifyTask(this).executeOnExecutor(executor, map);
	}

	/**
	 * A verified login is cached and handed to the game; without a known age the player is offered
	 * real-name sign-up.
	 */
	void onVerifyResult(MelreDorToken token) {
		if (token == null || !token.isSuc()) {
			onResult(5, "verify failed");
			return;
		}
		// The token is cached before the listener runs, so getAccessToken already returns it
		// inside onLoginResult.
		setCache("accessToken", token.getToken());
		// Age -1 means unknown and is not cached, so an age cached earlier stays.
		if (token.getAge() >= 0) {
			setCache("age", String.valueOf(token.getAge()));
		}
		if (listener != null) {
			listener.onLoginResult(token);
		}
		// No dialog is built on a finishing activity.
		if (token.getAge() < 0 && !context.isFinishing()) {
			new AlertDialog.Builder(context).setMessage("根据国家规定，游戏用户需要进行实名注册")
					.setPositiveButton("去注册", new SignUpDialogListener(this))
					.setNegativeButton("取消", new DismissDialogListener(this)).show();
		}
	}

	public void onLogout() {
		if (listener != null) {
			listener.onLogout();
		}
	}

	public String getMainURL() {
		return config.getProperty("MainURL");
	}

	public String getAppKey() {
		return config.getProperty("AppKey");
	}

	public int getCurrChannel() {
		// Channel must be an integer string; parseInt throws on anything else, null included.
		return Integer.parseInt(config.getProperty("Channel"));
	}

	public String getConfig(String key) {
		return config.getProperty(key);
	}

	boolean canRefusePermission() {
		// A missing setting parses as false.
		return Boolean.parseBoolean(config.getProperty("CanRefusePermission"));
	}

	public String getCache(String key) {
		// Absent keys read as "", so getAccessToken is "" before any login.
		return preferences.getString(key, "");
	}

	public void setCache(String key, String value) {
		// commit writes synchronously, so the value is stored when this returns.
		preferences.edit().putString(key, value).commit();
	}

	public String getAccessToken() {
		return getCache("accessToken");
	}

	void customPerDialog(String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
				.setPositiveButton("退出", new ConfirmExitListener(this)).show();
	}

	void http_Ping(String result) {
		LogUtil.d("Ping: " + result);
	}

	void http_Notice(String result) {
		// An empty notice shows nothing.
		if (result.length() > 0 && !context.isFinishing()) {
			new AlertDialog.Builder(context).setTitle("公告").setMessage(result)
					.setPositiveButton("确定", new DismissDialogListener(this)).show();
		}
	}

	public void login() {
		MiSDK.getInstance().login();
	}

	public void logout() {
		MiSDK.getInstance().logout();
	}

	public void pay(MLPayParams params) {
		// The purchase goes through MiSDK with an empty extra map.
		MiSDK.getInstance().toChannelPayExt(context, params, new HashMap<String, String>());
	}

	public void submitExtraData(MLUserExtraData data) {
		// Stored before PingTask starts, so the role is already set when the task runs.
		userExtraData = data;
		MiSDK.getInstance().submitExtraData(data);
		new PingTask(this).executeOnExecutor(executor);
	}

	public void exit() {
		MiSDK.getInstance().exit();
	}
}
