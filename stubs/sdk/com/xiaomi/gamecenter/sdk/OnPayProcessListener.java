// Stand-in for the Xiaomi Game Center SDK: the callback of OnPayProcessListener.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
