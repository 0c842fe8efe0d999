/*
 * Splash screen that loads its layout and image by resource name and fades the image in once over
 * two seconds. A SplashAnimationListener is attached to the animation, and the static
 * startGameActivity opens the game activity named by a class-name string and closes the splash.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melredor.MLBaseActivity;

public class SplashActivity extends MLBaseActivity {

	// 启动游戏主Activity并关闭闪屏
	static void startGameActivity(SplashActivity activity) {
		try {
			// If this class cannot be loaded, the exception is only printed and the splash stays
			// open.
			Class c = Class.forName("{MLSDK_Game_Activity}");
			activity.startActivity(new Intent(activity, c));
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Resources are looked up by name at runtime, so they must exist under these exact names
		// in the app package.
		int layout_id = getResources().getIdentifier("ml_splash", "layout", getPackageName());
		setContentView(layout_id);
		
		// Fades from transparent to opaque over 2000 ms; a repeat count of 0 means it plays once,
		// so the reverse mode has no effect.
		AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
		aa.setRepeatMode(Animation.REVERSE);
		aa.setRepeatCount(0);
        aa.setDuration(2000);  
		ImageView iv = findViewById(getResources().getIdentifier("ml_splash_img", "id", getPackageName()));
		// Fallback when there is no ml_splash_img: the first child of ml_splash_layout is used and
		// must be an ImageView.
		if(iv == null)
		{
			int rl_id = getResources().getIdentifier("ml_splash_layout", "id", getPackageName());
			RelativeLayout rl = findViewById(rl_id);
			iv = (ImageView)rl.getChildAt(0);
		}
		iv.setAnimation(aa);
		aa.setAnimationListener(new SplashAnimationListener(this));

	}
}
