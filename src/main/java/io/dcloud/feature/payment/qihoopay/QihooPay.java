/*
 * Sends an order string to QHPushHelper.pay and reports the outcome through the inherited
 * mListener. A callback errorCode of 0 gives success; any other code gives an error. init sets the
 * channel id and description, and toJSONObject marks the channel ready before serializing.
 */
package io.dcloud.feature.payment.qihoopay;

import android.content.Context;
import android.os.RemoteException;

import com.qihoo.appstore.plugin.streamapp.IPluginHelperServiceStreamAppOnResult;
import com.qihoo.appstore.plugin.streamapp.QHPushHelper;

import io.dcloud.common.constant.DOMException;
import io.dcloud.feature.payment.AbsPaymentChannel;
import io.dcloud.feature.payment.PaymentResult;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class QihooPay extends AbsPaymentChannel {
	@Override
	protected void request(String orderInfo) {
		// Any exception thrown while starting the payment is turned into error 62003, so the
		// listener gets a callback instead of the exception.
		try {
			startPayment(orderInfo);
		} catch (Exception e) {
			mListener.onError(-100,
					DOMException.toString(
							62003,
							getFullDescription(),
							"数据格式不正确",
							null));
		}
	}

	@Override
	protected void installService() { }

	@Override
	public void init(Context context) {
		super.init(context);
		id = "qihoo";
		description = "360安全支付";
	}
	
	private void startPayment(String orderInfo) {
		QHPushHelper.pay(orderInfo, new IPluginHelperServiceStreamAppOnResult.Stub() {

			@Override
			public void onResult(int errorCode,
					String resultCode, String result) throws RemoteException {
				// On success the raw result string fills both the description and rawDataJson.
				if(errorCode == 0){
					PaymentResult payres = new PaymentResult(QihooPay.this);
					payres.description = result;
					payres.rawDataJson = result;
					mListener.onSuccess(payres);
				}else{
					// The listener code stays -100, as in request, while the callback's own
					// errorCode and resultCode go into the error text.
					mListener.onError(-100,
							DOMException.toString(
									errorCode,
									getFullDescription(),
									resultCode,
									null));
				}
			}

		});
    }

	@Override
	public JSONObject toJSONObject() {
		// serviceReady is set just before the parent serializes, so the channel is always reported
		// ready.
		serviceReady = true;
		return super.toJSONObject();
	}

}
