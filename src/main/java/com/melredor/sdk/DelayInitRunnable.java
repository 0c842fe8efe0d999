/*
 * Runnable that records in the SDK preferences that delayed initialization has run, then starts
 * SDK initialization with the SDK's context.
 */
package com.melredor.sdk;

/**
 * 延迟初始化的实现
 * 具体实现为：记录已执行延迟初始化，之后调用init方法执行
 *
 */
final class DelayInitRunnable implements Runnable {
	final MLSDK sdk;
	DelayInitRunnable(MLSDK sdk) {
		this.sdk = sdk;
	}
    @Override
    public final void run() {
        // commit() writes synchronously, so the flag is stored before init begins.
        sdk.preferences.edit().putBoolean("isExcuteDelayInit", true).commit();
        sdk.init(sdk.getContext());

    }
}
