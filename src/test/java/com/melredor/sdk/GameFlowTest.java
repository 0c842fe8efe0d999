/*
 * Runs whole game flows against the SDK and the local back end: reporting a role, paying, and
 * exiting. Each test inits or logs in as the flow needs, then checks the game callbacks and the
 * forms the back end recorded by path.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class GameFlowTest extends SdkTestBase {

    @Test
    public void submittedRoleIsPinged() throws Exception {
        login();
        MLUserExtraData role = new MLUserExtraData();
        role.setRoleId("r1");
        role.setRoleName("剑客");
        role.setServerId("s9");
        role.setServerName("九区");
        sdk.submitExtraData(role);
        await(() -> server.received.containsKey("/gameEvent/Ping"));
        Map<String, String> ping = server.received.get("/gameEvent/Ping").get(0);
        assertEquals("r1", ping.get("roleId"));
        assertEquals("剑客", ping.get("roleName"));
        assertEquals("s9", ping.get("serverId"));
        assertEquals("九区", ping.get("serverName"));
        assertEquals(loggedIn.getToken(), ping.get("accessToken"));
        // With no sign-up in this flow, the ping is expected to send the age as -1.
        assertEquals("-1", ping.get("age"));
    }

    @Test
    public void payNeedsLoginThenGetsAnOrderAndReachesTheChannel() throws Exception {
        initGranted();
        MLPayParams params = new MLPayParams();
        params.setProductId("gem60");
        params.setProductName("60 宝石");
        params.setPrice(600);
        sdk.pay(params);
        await(() -> results.contains("2:The sdk is not logined."));

        sdk.login();
        await(() -> loggedIn != null);
        sdk.pay(params);
        // Setup set the channel's pay code to cancelled, so this pay ends with result 11 carrying
        // that code.
        await(() -> results.contains("11:pay failed. code:" + MiCommplatform.PAY_CANCELED));
        List<Map<String, String>> orders = server.received.get("/pay/getOrderID");
        // At least two order requests are expected by now; at index 1 the price stays 600 while
        // the channel's amount is 600 / 100 = 6.
        assertEquals("600", orders.get(1).get("price"));
        // The back end names users "ml" + sid, so the order's uid is the bare sid.
        assertEquals(loggedIn.getUserID(), "ml" + orders.get(1).get("uid"));
        assertTrue(params.getOrderID().startsWith("ML"));
        assertEquals(6, MiCommplatform.lastPurchase.getAmount());
    }

    @Test
    public void everyExitFinishesTheActivityAndEndsTheProcess() throws Exception {
        initGranted();
        assertTrue(endsProcess(sdk::exit));
        assertTrue(activity.isFinishing());

        // The first exit finished the activity, so a new SDK, activity and back end are built
        // before the offline case.
        startGame();
        server.offline = true;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sdk.initSDK(activity);
        AlertDialog retry = awaitDialog("网络连接失败，请检查网络后重试");
        assertTrue(endsProcess(() -> click(retry, DialogInterface.BUTTON_NEGATIVE)));
        assertTrue(activity.isFinishing());
    }
}
