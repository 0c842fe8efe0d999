/*
 * Starts the game's activity when the splash animation ends; the other two animation events do
 * nothing.
 */
package com.melredor.sdk;

import android.view.animation.Animation;

/**
 * 闪屏动画的监听：动画结束时启动游戏主Activity
 *
 */
final class SplashAnimationListener implements Animation.AnimationListener {
	final SplashActivity activity;
	SplashAnimationListener(SplashActivity activity) {
		this.activity = activity;
	}
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        SplashActivity.startGameActivity(activity);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
