/*
 * Checks login and real-name sign-up end to end: the channel login, its check at /user/verify, the
 * sign-up offer, and logout. Sign-up posts name and ID number to /user/realName, and the returned
 * age is kept in the SDK cache under "age".
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.manling.account.SignUpActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

public class LoginTest extends SdkTestBase {

    @Test
    public void loginIsVerifiedThenSignUpIsOffered() throws Exception {
        login();
        // The game gets the channel's sid as result 4 and the user ID "ml" + sid.
        String uid = server.received.get("/user/verify").get(0).get("sid");
        assertTrue(results.contains("4:" + uid));
        assertEquals("ml" + uid, loggedIn.getUserID());
        assertEquals(loggedIn.getToken(), sdk.getAccessToken());
        assertEquals("1001", server.received.get("/user/verify").get(0).get("channel"));

        // After a first login with no age, the latest dialog is the sign-up offer.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpCachesTheAgeThatLaterLoginsBring() throws Exception {
        login();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        EditText name = signUp.findViewById(R.id.ml_sign_up_name);
        EditText idNumber = signUp.findViewById(R.id.ml_sign_up_id_number);
        // Empty fields stop on the form: /user/realName later counts only the two filled submits.
        signUp.findViewById(R.id.ml_sign_up_submit).performClick();
        assertEquals("请填写姓名和身份证号", ShadowToast.getTextOfLatestToast());

        name.setText("张三");
        // Digits 7 to 14 read 19901301, month 13, so the back end cannot parse a birth date and
        // answers suc false.
        idNumber.setText("11010119901301123X");
        signUp.findViewById(R.id.ml_sign_up_submit).performClick();
        await(() -> "实名注册失败，请检查后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", sdk.getCache("age"));

        idNumber.setText("110101200001011234");
        signUp.findViewById(R.id.ml_sign_up_submit).performClick();
        await(signUp::isFinishing);
        // Birth date 20000101: the test recomputes the whole years to today as the back end does.
        String age = String.valueOf(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears());
        assertEquals(age, sdk.getCache("age"));
        assertEquals(2, server.received.get("/user/realName").size());

        // The back end now knows the age: the next login brings it and offers no sign-up.
        sdk.setCache("age", "");
        ShadowAlertDialog.reset();
        loggedIn = null;
        sdk.login();
        await(() -> loggedIn != null);
        assertEquals(age, sdk.getCache("age"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void failedChannelLoginReportsFiveAndALaterLoginSucceeds() throws Exception {
        initGranted();
        MiCommplatform.loginCode = -102;
        sdk.login();
        // No await: the failed channel login is reported at once, and nothing is sent to
        // /user/verify.
        assertTrue(results.contains("5:login failed.code:-102"));
        assertNull(server.received.get("/user/verify"));

        MiCommplatform.loginCode = 0;
        sdk.login();
        await(() -> loggedIn != null);
    }

    @Test
    public void logoutAfterLoginReachesTheGame() throws Exception {
        initGranted();
        sdk.logout();
        // The looper is run so any posted logout callback would have fired before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(loggedOut);
        sdk.login();
        await(() -> loggedIn != null);
        sdk.logout();
        await(() -> loggedOut);
    }
}
