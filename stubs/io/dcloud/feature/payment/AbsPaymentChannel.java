/*
 * request(orderInfo, listener) stores the listener before delegating, so subclasses report through
 * mListener; toJSONObject exports id, description and serviceReady.
 */
package io.dcloud.feature.payment;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the web-app runtime's payment channel base: how the runtime calls a channel. */
public abstract class AbsPaymentChannel {
    public interface IPaymentListener {
        void onSuccess(PaymentResult result);

        void onError(int code, String message);
    }

    public String id;
    public String description;
    public boolean serviceReady;
    protected Context mContext;
    protected IPaymentListener mListener;

    public void init(Context context) {
        mContext = context;
    }

    /** The runtime's entry: keeps the listener, then asks the channel. */
    public void request(String orderInfo, IPaymentListener listener) {
        mListener = listener;
        request(orderInfo);
    }

    protected abstract void request(String orderInfo);

    protected abstract void installService();

    public String getFullDescription() {
        return id + ":" + description;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("description", description);
            json.put("serviceReady", serviceReady);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
