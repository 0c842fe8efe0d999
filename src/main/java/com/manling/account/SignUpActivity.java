/*
 * Collects a name and ID number and posts them, signed and with the current access token, to
 * /user/realName on a worker thread. Back on the UI thread it caches the returned age and closes,
 * or shows a failure toast.
 */
package com.manling.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ResourceHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Real-name sign-up: the name and ID number go to the back end with the access token, and the age
 * it answers is cached as "age".
 */
public class SignUpActivity extends Activity implements View.OnClickListener {
	private EditText name;
	private EditText idNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up by resource name at run time through ResourceHelper, which returns 0
		// when a name is missing.
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_sign_up"));
		name = findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_sign_up_name"));
		idNumber = findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_sign_up_id_number"));
		findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_sign_up_submit")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final Map<String, String> value_map = new HashMap<String, String>();
		value_map.put("accessToken", MLSDK.getInstance().getAccessToken());
		value_map.put("name", name.getText().toString().trim());
		value_map.put("idNumber", idNumber.getText().toString().trim());
		// Both fields are trimmed first, so input of only spaces counts as empty and sends no
		// request.
		if (value_map.get("name").length() == 0 || value_map.get("idNumber").length() == 0) {
			Toast.makeText(this, "请填写姓名和身份证号", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// -1 marks failure: it stays when the post throws or gives no body, and optInt
				// falls back to it when the answer has no age.
				int age = -1;
				try {
					age = new JSONObject(MLHttpUtils.sendSignedPost("/user/realName", value_map)).optInt("age", -1);
				} catch (Exception e) {
					// no answer: reported below
				}
				final int answered = age;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (answered < 0) {
							Toast.makeText(SignUpActivity.this, "实名注册失败，请检查后重试", Toast.LENGTH_SHORT).show();
							return;
						}
						// An answer of {"age":20} caches "20" under age, the same key MLSDK's
						// verify fills.
						MLSDK.getInstance().setCache("age", String.valueOf(answered));
						finish();
					}
				});
			}
		}).start();
	}
}
