// Stand-in for the Xiaomi Game Center SDK: the callback of OnExitListner.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
