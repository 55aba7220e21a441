/*
 * Robolectric tests of the free-traffic feature against the carrier object from Carrier.launch().
 * They cover the code-request, bind, info and release calls a page makes, and the validity switch
 * that starts and stops TrafficProxy. They also cover logout on an old login or a carrier state
 * change, and the P-Auth header the portal checks. launch() gets a fresh carrier and feature
 * before each test, and a Page receives each call's result, read back as an error code or as a
 * callback array whose first element is the status and second the content. Stored state is checked
 * through BaoHeOnlyPref, where bind writes the user key, phone, portal domain, token and login
 * time that later calls read and release partly clears.
 */
package io.dcloud.feature.qihoo.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.qihoo.appstore.utils.traffic.TrafficProxy;
import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;
import com.qihoo.appstore.utils.user.ApplicationData;
import com.qihoo.appstore.utils.user.BaoHeOnlyPref;

import io.dcloud.appstream.js.StreamAppFeatureImpl;
import io.dcloud.common.DHInterface.IMgr;

import java.net.ConnectException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Carrier;
import host.Origin;
import host.Page;
import standin.CarrierStandIn;

@RunWith(RobolectricTestRunner.class)
public class TrafficFreeTest {
    /**
     * A well-formed number; the request test shows that ten digits, or eleven digits starting with
     * 2, fail with 50002.
     */
    private static final String PHONE = "13800138000";
    private CarrierStandIn carrier;
    private QihooTrafficFree feature;

    @Before
    public void launch() throws Exception {
        carrier = Carrier.launch();
        feature = Carrier.feature();
    }

    /**
     * Builds [{phone, code}, callbackId]; code is left out when null, so requests send no code key
     * while a bind with "" sends an empty one.
     */
    private static JSONArray args(String phone, String code, String callbackId) throws Exception {
        JSONObject json = new JSONObject().put("phone", phone);
        if (code != null) json.put("code", code);
        return new JSONArray().put(json).put(callbackId);
    }

    private static String pref(String key) {
        // Missing keys read as null, which the assertNull checks after release and failed binds
        // rely on.
        return BaoHeOnlyPref.getStringSetting(key, null);
    }

    @Test
    public void requestChecksTheNumberThenAsksTheCarrier() throws Exception {
        Page page = new Page();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM the request fails with 50006 even for an empty number, so the SIM check
        // comes before the number checks.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        feature.freetrafficRequest(page, args("", null, "cb"));
        assertEquals(50006, page.errorCode());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);

        feature.freetrafficRequest(page, args("", null, "cb"));
        // With a SIM present, an empty number gives 50001 and a malformed one 50002.
        assertEquals(50001, page.errorCode());
        feature.freetrafficRequest(page, args("1380013800", null, "cb"));
        assertEquals(50002, page.errorCode());
        feature.freetrafficRequest(page, args("23800138000", null, "cb"));
        assertEquals(50002, page.errorCode());

        feature.freetrafficRequest(page, args(PHONE, null, "cb"));
        // A good number succeeds with status 1 and leaves an SMS code on the carrier for that
        // number.
        assertEquals(1, page.callback()[0]);
        assertNotNull(carrier.smsCode(PHONE));

        carrier.notEligible.add("13900139000");
        feature.freetrafficRequest(page, args("13900139000", null, "cb"));
        Object[] refused = page.callback();
        // A number the carrier refuses reaches the page as a callback whose content keeps the
        // carrier's own code and message.
        assertEquals(CarrierStandIn.ERROR_NOT_ELIGIBLE, ((JSONObject) refused[1]).getInt("code"));
        assertEquals("number not eligible", ((JSONObject) refused[1]).getString("message"));
    }

    @Test
    public void bindStoresKeyPortalAndToken() throws Exception {
        Page page = new Page();
        // An empty code fails with 50003, before any code has been requested in this test.
        feature.freetrafficBind(page, args(PHONE, "", "cb"));
        assertEquals(50003, page.errorCode());

        feature.freetrafficRequest(page, args(PHONE, null, "cb"));
        page.callback();
        // Sends a code that cannot match: if the carrier issued 000000 the test sends 111111,
        // otherwise 000000.
        feature.freetrafficBind(page, args(PHONE, "000000".equals(carrier.smsCode(PHONE)) ? "111111" : "000000", "cb"));
        assertEquals(CarrierStandIn.ERROR_WRONG_CODE, page.errorCode());
        // A rejected bind passes the carrier's error code to the page and stores no user key.
        assertNull(pref(ApplicationData.KEY_USER_KEY()));

        feature.freetrafficBind(page, args(PHONE, carrier.smsCode(PHONE), "cb"));
        // A matching code succeeds and stores the phone, a user key, the carrier's portal domain,
        // a token and a positive login time.
        assertEquals(1, page.callback()[0]);
        assertEquals(PHONE, pref("traffic_free_key_phone_number"));
        assertNotNull(pref(ApplicationData.KEY_USER_KEY()));
        assertEquals(carrier.portalDomain(), pref("traffic_free_key_portal_domain"));
        assertNotNull(pref("traffic_free_key_token"));
        assertTrue(BaoHeOnlyPref.getLongSetting("traffic_key_login_time", 0) > 0);
    }

    @Test
    public void infoReportsTheNumberAndAppliesTheNewKey() throws Exception {
        Page page = new Page();
        feature.freetrafficInfo(page, new JSONArray().put("cb"));
        // Before any bind, info fails with 50005.
        assertEquals(50005, page.errorCode());

        Carrier.bind(carrier, PHONE);
        // The key from the bind is read now so the check below can see that info replaced it.
        String key = pref(ApplicationData.KEY_USER_KEY());
        feature.freetrafficInfo(page, new JSONArray().put("cb"));
        Object[] info = page.callback();
        assertEquals(1, info[0]);
        JSONObject content = (JSONObject) info[1];
        assertEquals(PHONE, content.getString("phone"));
        // The content reports the phone, the carrier's allowance as balance, nothing used, and a
        // new user key, which info also stores.
        assertEquals(carrier.allowance, content.getLong("balance"));
        assertEquals(0, content.getLong("used"));
        assertFalse(key.equals(content.getString("newuserkey")));
        assertEquals(content.getString("newuserkey"), pref(ApplicationData.KEY_USER_KEY()));

        // The helper queried directly with the stored key and the current month as yyyyMM also
        // reports nothing used; an unknown key gives null.
        JSONObject traffic = new TrafficFreeHelper().getTraffic(PHONE, pref(ApplicationData.KEY_USER_KEY()),
                new SimpleDateFormat("yyyyMM").format(new Date()));
        assertEquals(0, traffic.getLong("used"));
        assertNull(new TrafficFreeHelper().getTraffic(PHONE, "not-a-key", "202601"));
    }

    @Test
    public void releaseClearsTheBindingButKeepsPhoneAndLoginTime() throws Exception {
        Carrier.bind(carrier, PHONE);
        // An empty argument array is enough for release.
        feature.freetrafficRelease(new Page(), new JSONArray());
        assertNull(pref(ApplicationData.KEY_USER_KEY()));
        assertNull(pref("traffic_free_key_portal_domain"));
        assertNull(pref("traffic_free_key_token"));
        assertEquals(PHONE, pref("traffic_free_key_phone_number"));
        assertTrue(BaoHeOnlyPref.getLongSetting("traffic_key_login_time", 0) > 0);
    }

    private boolean waitValid(boolean expected) throws Exception {
        // Polls up to 200 times at 25 ms, about 5 seconds, until validity matches, then returns a
        // fresh reading so the caller's assertion fails if it never changed.
        for (int i = 0; i < 200 && feature.freetrafficIsValid(new Page(), new JSONArray()) != expected; i++) Thread.sleep(25);
        return feature.freetrafficIsValid(new Page(), new JSONArray());
    }

    @Test
    public void controlSwitchTurnsTheFeatureAndTheProxyOnAndOff() throws Exception {
        // Valid at start with no call from the test, so the proxy's listening port can be read.
        assertTrue(waitValid(true));
        TrafficProxy proxy = TrafficProxy.getInstance();
        int port = proxy.getHost().getLocalPort();

        // A flowTree of 0 from the carrier makes the next control check switch the feature off.
        carrier.flowTree = 0;
        feature.checkTrafficFreeInterface();
        assertFalse(waitValid(false));
        // Waits up to 100 × 20 ms for the listening socket to close, then a further 300 ms, before
        // asserting that it is closed.
        for (int i = 0; i < 100 && !proxy.getHost().isClosed(); i++) Thread.sleep(20);
        Thread.sleep(300);
        assertTrue(proxy.getHost().isClosed());
        // Nothing may still accept on the old port: the connection must be refused with
        // ConnectException.
        try {
            new Socket("127.0.0.1", port).close();
            fail("the stopped proxy still takes connections");
        } catch (ConnectException expected) {
        }

        // Starts the proxy again on another thread and waits at most 5 seconds for start to
        // return; the port is then read again from the new host socket.
        Executors.newSingleThreadExecutor().submit(proxy::start).get(5, TimeUnit.SECONDS);
        new Socket("127.0.0.1", proxy.getHost().getLocalPort()).close();

        // flowTree 1 turns the feature back on through the same check.
        carrier.flowTree = 1;
        feature.checkTrafficFreeInterface();
        assertTrue(waitValid(true));
    }

    @Test
    public void aLoginOlderThanThirtyDaysLogsOutEvenOffline() throws Exception {
        Carrier.bind(carrier, PHONE);
        // 31 days in milliseconds is 31 × 24 × 3600 × 1000 = 2,678,400,000, more than an int
        // holds, hence the long literal 31L.
        BaoHeOnlyPref.setLongSetting("traffic_key_login_time", System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network removed, the logout cannot depend on reaching the carrier.
        shadowOf(cm).clearAllNetworks();
        feature.checkTrafficFreeInterface();
        assertNull(pref(ApplicationData.KEY_USER_KEY()));
        assertNull(pref("traffic_free_key_token"));
    }

    @Test
    public void stateChangesReachThePageAndLogOutOn811With18() throws Exception {
        Carrier.bind(carrier, PHONE);
        // Clears the bind's events so the state change is event 0.
        StreamAppFeatureImpl.getMgr().events.clear();
        // State 815 with code -1 reaches the page as WindowMgr event 33 carrying an
        // onfreetrafficStateChange script, and leaves the key stored.
        QihooTrafficFree.onTrafficStateChange(815, -1);
        Object[] event = StreamAppFeatureImpl.getMgr().events.get(0);
        assertEquals(IMgr.MgrType.WindowMgr, event[0]);
        assertEquals(33, event[1]);
        assertTrue(((String) event[2]).contains("onfreetrafficStateChange({state:815,code:-1})"));
        assertNotNull(pref(ApplicationData.KEY_USER_KEY()));

        // State 811 logs out only with code -18: -16 keeps the key, -18 clears it.
        QihooTrafficFree.onTrafficStateChange(811, -16);
        assertNotNull(pref(ApplicationData.KEY_USER_KEY()));
        QihooTrafficFree.onTrafficStateChange(811, -18);
        assertNull(pref(ApplicationData.KEY_USER_KEY()));
    }

    @Test
    public void pAuthCarriesTheIssuedTokenToThePortal() throws Exception {
        Carrier.bind(carrier, PHONE);
        String portal = pref("traffic_free_key_portal_domain");
        // A local origin answers each request with "via portal " plus the target it received;
        // try-with-resources closes it afterwards.
        try (Origin origin = new Origin(req -> Origin.ok("via portal " + req.target()))) {
            // A request addressed to the helper's host that names the origin in RealHost and
            // RealUri, with %s left for the P-Auth value.
            String raw = "GET / HTTP/1.1\r\nHost: " + TrafficFreeHelper.host() + "\r\nRealHost: 127.0.0.1:" + origin.port()
                    + "\r\nRealUri: /p\r\nConnection: close\r\nP-Auth: %s\r\n\r\n";
            // The stored portal domain has the form host:port; the port is the part after the
            // first colon.
            int portalPort = Integer.parseInt(portal.split(":")[1]);
            String answer = Origin.exchange(portalPort, String.format(raw, TrafficFreeHelper.getPAuth()));
            // With the issued P-Auth the portal forwards to the origin, which sees target /p; a
            // forged value gets status 812 instead.
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK") && answer.endsWith("via portal /p"));
            assertTrue(Origin.exchange(portalPort, String.format(raw, "forged")).startsWith("HTTP/1.1 812"));
        }
    }
}
