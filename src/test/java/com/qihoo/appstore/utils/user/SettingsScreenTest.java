/*
 * Exercises TrafficFreeSettingActivity under Robolectric against the carrier service that
 * Carrier.launch brings up fresh for each test. The tests reach the screen's private views by
 * reflection and click them. They pump the main looper until asynchronous network results land.
 * Then they check visibility, labels, toasts and the values stored in BaoHeOnlyPref. Together they
 * cover the static launcher, the unbound form's code-and-bind flow, the bound screen's figures and
 * unbind, and the static logon and unbind helpers.
 */
package com.qihoo.appstore.utils.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.Carrier;
import standin.CarrierStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The screen must show this number masked as 138****5678, keeping the first three and last
     * four digits.
     */
    private static final String PHONE = "13812345678";
    private CarrierStandIn carrier;

    @Before
    public void launch() throws Exception {
        // Carrier.launch resets the carrier and clears preferences before starting the app, so no
        // bound state leaks from one test into the next.
        carrier = Carrier.launch();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so posted
     * callbacks can run. The final assert makes a timeout fail the test instead of returning
     * quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The field name must match a field of the live activity exactly, because the lookup is by
     * reflection and the compiler cannot check it.
     */
    private static <T> T view(ActivityController<TrafficFreeSettingActivity> screen, String field) {
        return ReflectionHelpers.getField(screen.get(), field);
    }

    private static String info(ActivityController<TrafficFreeSettingActivity> screen) {
        return ((TextView) view(screen, "mViewInfo")).getText().toString();
    }

    @Test
    public void showActivityStartsTheScreenFromAnyContext() {
        TrafficFreeSettingActivity.showActivity(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrafficFreeSettingActivity.class.getName(), started.getComponent().getClassName());
        // The new-task flag is needed because the start comes from the application context, not
        // from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unboundFormGetsACodeAndBinds() throws Exception {
        // A number stored before the screen is built must appear pre-filled in the phone field.
        BaoHeOnlyPref.setStringSetting("traffic_free_key_phone_number", PHONE);
        ActivityController<TrafficFreeSettingActivity> screen =
                Robolectric.buildActivity(TrafficFreeSettingActivity.class).setup();
        View form = view(screen, "mViewBind");
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, ((View) view(screen, "mViewInfo")).getVisibility());
        assertEquals(PHONE, ((EditText) view(screen, "mEditTextPhone")).getText().toString());

        Button getCode = view(screen, "mButtonGetSmsCode");
        getCode.performClick();
        // The label switching to the "重新获取" prefix shows that the code request has returned and
        // the countdown has begun.
        waitFor(() -> getCode.getText().toString().startsWith("重新获取"));
        assertTrue(carrier.smsCode(PHONE) != null);
        assertFalse(getCode.isEnabled());
        String before = getCode.getText().toString();
        // Advancing looper time by one second must change the label, which proves the countdown
        // actually ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(before.equals(getCode.getText().toString()));

        // First attempt with an empty code: it must fail with the "wrong sms code" toast,
        // re-enable the action button and leave the form shown.
        Button action = view(screen, "mButtonAction");
        ((EditText) view(screen, "mEditTextSmsCode")).setText("");
        action.performClick();
        waitFor(action::isEnabled);
        assertEquals("wrong sms code", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form.getVisibility());

        ((EditText) view(screen, "mEditTextSmsCode")).setText(carrier.smsCode(PHONE));
        // Second attempt uses the code CarrierStandIn issued for this number; success hides the
        // form and shows the masked number.
        action.performClick();
        waitFor(() -> info(screen).contains("138****5678"));
        assertEquals(View.GONE, form.getVisibility());
        // A successful bind stores the carrier's portal domain, where TrafficFreeHelper can read
        // it.
        assertEquals(carrier.portalDomain(), TrafficFreeHelper.getPortalDomain());

        screen.destroy();
        // Even after 61 s of looper time past destroy, the button stays disabled, so the countdown
        // does not re-enable it once the screen is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(getCode.isEnabled());
    }

    @Test
    public void boundScreenShowsFiguresAndUnbinds() throws Exception {
        // Binding through the page API before the screen exists makes the screen open in its bound
        // state and fetch the figures itself.
        Carrier.bind(carrier, PHONE);
        ActivityController<TrafficFreeSettingActivity> screen =
                Robolectric.buildActivity(TrafficFreeSettingActivity.class).setup();
        waitFor(() -> info(screen).contains("138****5678"));
        // On a fresh binding the balance equals carrier.allowance, and both used and cumulative
        // usage are 0.
        assertTrue(info(screen).contains("余额：" + carrier.allowance));
        assertTrue(info(screen).contains("已用：0"));
        assertTrue(info(screen).contains("累计使用：0"));
        assertTrue(info(screen).contains("有效期至：20"));

        ((Button) view(screen, "mButtonAction")).performClick();
        // The action button unbinds at once: the user key is removed and the form returns, but the
        // phone number is kept so the form stays pre-filled.
        assertNull(BaoHeOnlyPref.getStringSetting(ApplicationData.KEY_USER_KEY(), null));
        assertEquals(View.VISIBLE, ((View) view(screen, "mViewBind")).getVisibility());
        assertEquals(PHONE, BaoHeOnlyPref.getStringSetting("traffic_free_key_phone_number", null));
    }

    @Test
    public void staticLogonAndUnbind() throws Exception {
        Carrier.bind(carrier, PHONE);
        String key = BaoHeOnlyPref.getStringSetting(ApplicationData.KEY_USER_KEY(), null);
        // Removing the stored token means logon must fetch a new one, which the next assertion
        // checks.
        BaoHeOnlyPref.removeKey("traffic_free_key_token");
        assertTrue(TrafficFreeSettingActivity.logon(new TrafficFreeHelper(), PHONE, key));
        assertTrue(TrafficFreeHelper.token() != null);
        // A key the carrier never issued makes logon return false instead of throwing.
        assertFalse(TrafficFreeSettingActivity.logon(new TrafficFreeHelper(), PHONE, "not-a-key"));

        // Unbind clears the user key, the portal domain and the token together.
        TrafficFreeSettingActivity.unbind();
        assertNull(BaoHeOnlyPref.getStringSetting(ApplicationData.KEY_USER_KEY(), null));
        assertNull(TrafficFreeHelper.getPortalDomain());
        assertNull(TrafficFreeHelper.token());
    }
}
