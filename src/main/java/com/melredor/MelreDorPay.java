/*
 * Posts a purchase's product, name and price to /pay/getOrderID on a worker thread. Then, on the
 * UI thread, it either reports code 11 or puts the order ID on the params and passes them to
 * MiSDK.pay.
 */
package com.melredor;

import android.app.Activity;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MiSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets an order id for a purchase from the back end, then hands the purchase to the channel.
 */
public class MelreDorPay {
	private static MelreDorPay instance;

	public static MelreDorPay getInstance() {
		if (instance == null) {
			instance = new MelreDorPay();
		}
		return instance;
	}

	public void toGetOrder(final Activity act, final MLPayParams params, final Map<String, String> map) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Copied, so the caller's map is not changed by the added fields.
				Map<String, String> value_map = new HashMap<String, String>(map);
				value_map.put("productId", params.getProductId());
				value_map.put("productName", params.getProductName());
				value_map.put("price", String.valueOf(params.getPrice()));
				// An empty ID marks failure: it stays on any exception, and optString gives it
				// when the answer lacks orderID.
				String orderID = "";
				try {
					String result = MLHttpUtils.sendSignedPost("/pay/getOrderID", value_map);
					orderID = new JSONObject(result).optString("orderID");
				} catch (Exception e) {
					// no order: reported below
				}
				final String id = orderID;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (id.length() == 0) {
							MLSDK.getInstance().onResult(11, "get order failed");
							return;
						}
						params.setOrderID(id);
						MiSDK.getInstance().pay(params);
					}
				});
			}
		}).start();
	}
}
