// Stand-in for the Xiaomi Game Center SDK (sign-in and billing), which no registry serves. Login
// answers an account whose uid is kept for the install and whose session id is new each time; pay
// answers unpaid and exit answers 10001, unless a test sets another answer.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.SharedPreferences;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    /** Pay's answer when the player leaves without paying. */
    public static final int PAY_CANCELED = -18004;
    /** Only tests change these answers. */
    public static int loginCode = 0;
    public static int payCode = PAY_CANCELED;
    /** The last purchase handed to pay. */
    public static MiBuyInfo lastPurchase;
    private static MiCommplatform instance;

    public static MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (loginCode != 0) {
            listener.finishLoginProcess(loginCode, null);
            return;
        }
        SharedPreferences install = activity.getSharedPreferences("mi_stand_in", 0);
        if (!install.contains("uid")) {
            install.edit().putString("uid", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()))).commit();
        }
        listener.finishLoginProcess(0, new MiAccountInfo(install.getString("uid", ""), UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastPurchase = buyInfo;
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }
}
