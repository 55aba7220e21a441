/*
 * Checks under Robolectric the calls an app makes to the assistant service: payment, push-helper
 * calls, shares and statistics. Each test launches StreamAppListActivity with a new
 * AssistantStandIn, acts through static helpers, and then checks what the assistant recorded or
 * what the callbacks received. Destroying the activity in the middle of a test is how the test
 * gets the unbound case, in which every call must fail with -1 and "sService is null" or give a
 * fixed default.
 */
package com.qihoo.appstore.plugin.streamapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.dcloud.appstream.StreamAppListActivity;
import io.dcloud.feature.payment.AbsPaymentChannel;
import io.dcloud.feature.payment.PaymentResult;
import io.dcloud.feature.payment.qihoopay.QihooPay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.Apps;
import standin.AssistantStandIn;

@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    private AssistantStandIn assistant;
    private ActivityController<StreamAppListActivity> app;

    static class Result extends IPluginHelperServiceStreamAppOnResult.Stub {
        /**
         * Starts at Integer.MIN_VALUE so that a callback that never ran can be told apart from any
         * real code, including 0 and -1.
         */
        int code = Integer.MIN_VALUE;
        String resultCode;
        String result;

        @Override
        public void onResult(int errorCode, String resultCode, String result) {
            this.code = errorCode;
            this.resultCode = resultCode;
            this.result = result;
        }
    }

    /**
     * Keeps the last success or the last error message; the one not delivered stays null.
     */
    static class PayListener implements AbsPaymentChannel.IPaymentListener {
        PaymentResult success;
        String error;

        @Override
        public void onSuccess(PaymentResult result) {
            success = result;
        }

        @Override
        public void onError(int code, String message) {
            error = message;
        }
    }

    @Before
    public void launch() {
        // A new assistant per test, so recorded shares, statistics and flags such as paid never
        // carry over between tests.
        assistant = new AssistantStandIn();
        app = Apps.launch(new Intent(), assistant);
    }

    /**
     * A new channel for every call, bound to whatever activity app holds at that moment, even a
     * destroyed one.
     */
    private PayListener pay(String order) {
        QihooPay pay = new QihooPay();
        pay.init(app.get());
        PayListener listener = new PayListener();
        pay.request(order, listener);
        return listener;
    }

    @Test
    public void paymentChannel() throws Exception {
        QihooPay channel = new QihooPay();
        channel.init(app.get());
        assertEquals("qihoo", channel.id);
        assertEquals("360安全支付", channel.description);
        assertTrue(channel.toJSONObject().getBoolean("serviceReady"));

        // With paid still false the assistant refuses the order, and the error arrives as a JSON
        // string holding code and message.
        PayListener unpaid = pay("{\"amount\":1}");
        assertNull(unpaid.success);
        JSONObject error = new JSONObject(unpaid.error);
        assertEquals(AssistantStandIn.ERROR_UNPAID, error.getInt("code"));
        assertTrue(error.getString("message").contains("unpaid"));

        // After paid is set, the success description must echo the order, so amount 2 can be read
        // back, and rawDataJson must be the same string.
        assistant.paid = true;
        PayListener paid = pay("{\"amount\":2}");
        assertEquals(2, new JSONObject(paid.success.description).getJSONObject("order").getInt("amount"));
        assertEquals(paid.success.description, paid.success.rawDataJson);

        // An order that is not JSON must fail with code 62003.
        assertEquals(62003, new JSONObject(pay("not an order").error).getInt("code"));

        // From here on there is no bound service, so the request fails with code -1.
        app.destroy();
        JSONObject unbound = new JSONObject(pay("{\"amount\":3}").error);
        assertEquals(-1, unbound.getInt("code"));
        assertTrue(unbound.getString("message").contains("sService is null"));
    }

    @Test
    public void callsAnswerFromTheServiceThenFailWhenUnbound() throws Exception {
        Result login = new Result();
        QHPushHelper.login("key1", login);
        assertEquals(AssistantStandIn.ERROR_NOT_SIGNED_IN, login.code);
        assertEquals("key1", new JSONObject(login.result).getString("appKey"));
        Result user = new Result();
        QHPushHelper.getUserInfo("token1", user);
        assertEquals("token1", new JSONObject(user.result).getString("accessToken"));
        Result position = new Result();
        QHPushHelper.getCurrentPosition(position, "{\"geocode\":true}");
        assertEquals(AssistantStandIn.ERROR_NO_DEVICE, position.code);
        Result phone = new Result();
        QHPushHelper.addPhoneNum(phone);
        assertEquals(AssistantStandIn.ERROR_NO_PHONE, phone.code);

        // Registering and then unregistering once succeeds; a second unregister of the same id
        // returns false, so registrations are tracked per id.
        assertTrue(QHPushHelper.registerApp("H5A"));
        assertTrue(QHPushHelper.unregisterApp("H5A"));
        assertFalse(QHPushHelper.unregisterApp("H5A"));
        // 3 is what a newly created assistant reports; the share test lowers it to 2 to test the
        // old-version path.
        assertEquals(3, QHPushHelper.getVersionCode());
        assertEquals(assistant.clientId, QHPushHelper.getClientId());

        // After the service is gone, all four callback methods must answer with -1 and "sService
        // is null", and the value calls must return false, -1 or null.
        app.destroy();
        List<Result> results = Arrays.asList(new Result(), new Result(), new Result(), new Result());
        QHPushHelper.login("key1", results.get(0));
        QHPushHelper.getUserInfo("token1", results.get(1));
        QHPushHelper.getCurrentPosition(results.get(2), "{}");
        QHPushHelper.addPhoneNum(results.get(3));
        for (Result r : results) {
            assertEquals(-1, r.code);
            assertEquals("sService is null", r.resultCode);
        }
        assertFalse(QHPushHelper.registerApp("H5A"));
        assertFalse(QHPushHelper.unregisterApp("H5A"));
        assertEquals(-1, QHPushHelper.getVersionCode());
        assertNull(QHPushHelper.getClientId());
    }

    @Test
    public void sharesNeedVersionThree() throws Exception {
        // The three shares must be recorded in call order, which is why indexes 0, 1 and 2 are
        // read back as types 1, 2 and 3.
        QHPushHelper.shareToWxFriend("T", "S", "http://u", "/p.png", new Result());
        QHPushHelper.shareToWxTimeline("T2", "S2", "http://u2", "/p2.png", new Result());
        Result weibo = new Result();
        QHPushHelper.shareToWeibo("S3", "/p3.png", weibo);
        assertEquals(0, weibo.code);

        JSONObject friend = new JSONObject(assistant.shares.get(0));
        assertEquals(1, friend.getInt("type"));
        assertEquals("dcloud", friend.getString("from"));
        assertEquals("T", friend.getString("title"));
        assertEquals("http://u", friend.getString("url"));
        assertEquals(2, new JSONObject(assistant.shares.get(1)).getInt("type"));
        JSONObject sina = new JSONObject(assistant.shares.get(2));
        assertEquals(3, sina.getInt("type"));
        assertEquals("S3", sina.getString("message"));
        // The type-3 share carries only a message and a picture; title and url must not appear in
        // it.
        assertFalse(sina.has("title") || sina.has("url"));

        // At version 2 a share fails with -2 and is never recorded, so the count stays at 3.
        assistant.versionCode = 2;
        Result old = new Result();
        QHPushHelper.shareToWxFriend("T", "S", "http://u", "/p.png", old);
        assertEquals(-2, old.code);
        assertEquals(3, assistant.shares.size());
    }

    @Test
    public void statistics() {
        // Names are mapped to events: share gives event_1, gallery and uploader both give event_2,
        // audio gives event_3 and push gives event_12. An unknown or null name, like a null
        // doEvent, records nothing, which leaves eight entries in total.
        QihooInnerStatisticUtil.statOnEvent("H5A", "share");
        QihooInnerStatisticUtil.statOnEvent("H5A", "gallery");
        QihooInnerStatisticUtil.statOnEvent("H5A", "uploader");
        QihooInnerStatisticUtil.statOnEvent("H5A", "audio");
        QihooInnerStatisticUtil.statOnEvent("H5A", "push");
        QihooInnerStatisticUtil.statOnEvent("H5A", "unknown");
        QihooInnerStatisticUtil.statOnEvent("H5A", null);
        QihooInnerStatisticUtil.doEvent("H5A", QihooInnerStatisticUtil.EVENT_ADD_SHORTCUT);
        QihooInnerStatisticUtil.doEvent("H5A", null);
        QihooInnerStatisticUtil.statOnPageStart("H5A");
        QihooInnerStatisticUtil.statOnPageEnd("H5A");
        assertEquals(Arrays.asList("H5A:event_1", "H5A:event_2", "H5A:event_2", "H5A:event_3", "H5A:event_12",
                "H5A:event_add_shortcut", "H5A:page_start", "H5A:page_end"), assistant.statistics);

        // While unbound only the last start is kept: H5B is replaced by H5C. The next assistant to
        // connect receives just H5C:event_start, and the pending id is then cleared.
        app.destroy();
        QHPushHelper.statisticStreamApp("H5B");
        QHPushHelper.statisticStreamApp("H5C");
        AssistantStandIn next = new AssistantStandIn();
        Apps.launch(new Intent(), next);
        assertEquals(Collections.singletonList("H5C:event_start"), next.statistics);
        // Once the pending id is cleared, a later start (H5D) goes straight to the bound assistant
        // and is added after H5C.
        assertNull(QihooInnerStatisticUtil.pendingStartAppId);
        QHPushHelper.statisticStreamApp("H5D");
        assertEquals(new ArrayList<String>(Arrays.asList("H5C:event_start", "H5D:event_start")), next.statistics);
    }
}
