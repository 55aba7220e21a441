/*
 * Prepares the app against CarrierStandIn and binds numbers the way a page would, through
 * QihooTrafficFree's request and bind calls. In launch, the carrier is started and reset, the
 * control interface is pointed at CONTROL_URL and preferences are cleared, all before the app
 * starts.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoo.appstore.utils.user.BaoHeOnlyPref;

import io.dcloud.feature.qihoo.traffic.QihooTrafficFree;
import io.dcloud.feature.qihoo.traffic.TrafficHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.AssistantStandIn;
import standin.CarrierStandIn;

/** The app launched against the carrier stand-in, and a number bound through the page API. */
public class Carrier {
    public static CarrierStandIn launch() throws Exception {
        CarrierStandIn carrier = CarrierStandIn.start();
        carrier.reset();
        QihooTrafficFree.QIHOO_TRAFFIC_CONTROL_INTERFACE = CarrierStandIn.CONTROL_URL;
        BaoHeOnlyPref.clear();
        Apps.launch(new Intent(), new AssistantStandIn());
        return carrier;
    }

    public static QihooTrafficFree feature() {
        // The cast throws if the holder holds another implementation; a prior launch is what
        // installs QihooTrafficFree, as LaunchTest asserts.
        return (QihooTrafficFree) TrafficHolder.getInstance().getBaseTrafficFree();
    }

    /** Requests a code for the number, reads it from the stand-in's "SMS" and binds. */
    public static Object[] bind(CarrierStandIn carrier, String phone) throws Exception {
        Page page = new Page();
        // Each call takes a JSONArray of an options object and a callback id. Waiting for the
        // request's callback ensures the code exists before smsCode is read.
        feature().freetrafficRequest(page, new JSONArray().put(new JSONObject().put("phone", phone)).put("cb1"));
        page.callback();
        feature().freetrafficBind(page, new JSONArray()
                .put(new JSONObject().put("phone", phone).put("code", carrier.smsCode(phone))).put("cb2"));
        // Returns the bind callback's status and message; idling afterwards lets main-thread work
        // from the bind finish before the caller checks state.
        Object[] callback = page.callback();
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }
}
