/*
 * Binds to a helper service in the com.qihoo.appstore package and forwards statistics, login, user
 * info, payment, location, phone number and sharing requests to it through static methods. create
 * must run first: it keeps the application context, binds, and its connection callback fills
 * sService and sends any start event queued in QihooInnerStatisticUtil. Every forwarding method
 * checks sService before calling it. Query methods return -1, null or false when unbound or on a
 * RemoteException. Callback methods report -1 with an empty JSON object. destroy unbinds and
 * clears the shared state.
 */
package com.qihoo.appstore.plugin.streamapp;

import android.R;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import io.dcloud.common.DHInterface.IReflectAble;

import org.json.JSONException;
import org.json.JSONObject;

public class QHPushHelper implements IReflectAble {

	/**
	 * Application context from create; the same context is used to bind and to unbind.
	 */
	private static Context sContext;
	/**
	 * Kept so destroy can unbind the same connection object that create bound.
	 */
	private static ServiceConnection sServiceConnection;
	/**
	 * Remote proxy shared by every method; null before the first connection, after a disconnect
	 * and after destroy.
	 */
	private static IPluginHelperServiceStreamApp sService;

	public static final String ACTION_PUSH_TO_PLUGIN = "com.qihoo.appstore.plugin.streamapp.ACTION_PUSH_TO_PLUGIN";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE"; // 对应的extra

	public static final String FROM_DCLOUD = "dcloud";
	public static final int SHARE_TYPE_WEIXIN_FRIEND = 1;
	public static final int SHARE_TYPE_WEIXIN_TIMELINE = 2;
	public static final int SHARE_TYPE_WEIBO = 3;

	public static void create(Context ctx) {
		// Keeping the application context rather than the caller's lets the binding outlive a
		// single Activity.
		sContext = ctx.getApplicationContext();
		Intent intent = new Intent();
		// The service is found by an action equal to the interface's fully qualified class name,
		// in the assistant's own package only. Renaming or moving the interface changes the action.
		intent.setAction(IPluginHelperServiceStreamApp.class.getName());
		intent.setPackage("com.qihoo.appstore");

        // Android delivers these callbacks on the main thread; they are the only places besides
        // destroy that change sService.
        sServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("onServiceDisconnected", "name:" + name);
                sService = null;
            }
            
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface turns the raw binder into the AIDL proxy that all forwarding methods
                // use.
                sService = IPluginHelperServiceStreamApp.Stub.asInterface(service);
                
                // A start event recorded while unbound is sent now. doEvent goes back through
                // statOnEvent, which sees the non-null sService set just above.
                if(QihooInnerStatisticUtil.pendingStartAppId != null){
                    QihooInnerStatisticUtil.doEvent(QihooInnerStatisticUtil.pendingStartAppId, QihooInnerStatisticUtil.EVENT_START);
                    QihooInnerStatisticUtil.pendingStartAppId  = null;
                }
                
            }
        };
		// BIND_AUTO_CREATE starts the service if needed. The boolean result is not checked, so if
		// no matching service exists sService stays null and every call takes its unbound path.
		sContext.bindService(intent, sServiceConnection,
                Context.BIND_AUTO_CREATE);
		
	}


    /**
     * 服务未连接时先记下appid，待连接后再上报启动事件
     */
    public static void statisticStreamApp(String appid) {
        // Only one app id is held while unbound: calling with "a" and then "b" before connecting
        // sends a start event for "b" only.
        if(sService!=null){
            QihooInnerStatisticUtil.doEvent(appid, QihooInnerStatisticUtil.EVENT_START);
        }else{
            QihooInnerStatisticUtil.pendingStartAppId = appid;
        }
    }


	/**
	 * Safe to call without create, because both static fields are checked for null first.
	 */
	public static void destroy() {
		if (sContext != null && sServiceConnection != null) {
			// The connection is nulled after unbinding so a second destroy call skips the unbind.
			// Unbinding does not call onServiceDisconnected, so the service is dropped here too.
			sContext.unbindService(sServiceConnection);
			sServiceConnection = null;
			sService = null;
		}
	}

	/**
	 * 根据名称，取图标
	 * @param ctx
	 * @param pluginIconName
	 * @return 该方法获取不到图标或不是在360助手内，返回0
	 */
    private static int getDrawableResIdForAppStore(Context ctx, String pluginIconName) {
        // Stays 0 when the package differs, the package context cannot be created, or
        // getIdentifier finds no match.
        int resId = 0;
        // The lookup only runs when the calling context itself belongs to com.qihoo.appstore.
        if (ctx.getPackageName().equals("com.qihoo.appstore")) {
            try {
                Context apkContext = ctx.createPackageContext(ctx.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
                // R.drawable.class.getSimpleName() is "drawable", so this looks up a drawable
                // resource of that name in the package.
                resId = apkContext.getResources().getIdentifier(pluginIconName, R.drawable.class.getSimpleName(), ctx.getPackageName());
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

        }
        return resId;
    }
    
    /**
	 * 获取360手机助手版本号
	 * @return -1表示获取失败
	 */
	public static int getVersionCode() {
		// -1 covers both "not bound" and a failed remote call. The share methods rely on this
		// value being below 3.
		int versionCode = -1;
		try {
			if(sService!=null) {
				versionCode = sService.getVersionCode();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 获取360手机助手的ClientId
	 * @return null表示获取失败
	 */
	public static String getClientId() {
		// null means either unbound or a RemoteException; callers cannot tell which.
		String id = null;
		try {
			if (sService != null) {
				id = sService.getClientId();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
     * 注册当前客户端的appid
     * @param appId
     */
	public static boolean registerApp(String appId){
		boolean succ = false;
		try {
			// Short-circuit evaluation skips the remote call when unbound. A false answer from the
			// service, no binding and a RemoteException all return false.
			if (sService != null && sService.registerApp(appId)) {
				succ = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return succ;
	}
	
	/**
	 * 取消注册当前客户端的appid
	 * @param appId
	 */
	public static boolean unregisterApp(String appId){
		boolean succ = false;
		try {
			// Same three false cases as registerApp.
			if (sService != null && sService.unregisterApp(appId)) {
				succ = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return succ;
	}

	/**
	 * statOnPageStart(String appId) 
	 * 统计--界面开始
	 */
	public static void statOnPageStart(String appId) {

		try {

			// Unlike statisticStreamApp, page and event statistics sent while unbound are dropped,
			// not queued.
			if (sService != null) {
				sService.statOnPageStart(appId);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * statOnPageEnd(String appId) 
	 * 统计--界面结束
	 */
	public static void statOnPageEnd(String appId) {
		try {

			if (sService != null) {
				sService.statOnPageEnd(appId);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * statOnEvent(String appId, String value) 
	 * 统计--事件
	 */
	public static void statOnEvent(String appId, String feature) {
		try {

			if (sService != null) {
				// The feature value is passed through unchanged; QihooInnerStatisticUtil maps
				// feature names to event pointers before calling here.
				sService.statOnEvent(appId, feature);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 * 
	 * @param appKey
	 * @param onResult
	 */
    public static void login(String appKey, IPluginHelperServiceStreamAppOnResult onResult) {
        // The callback always gets an answer. The service replies when bound; otherwise it gets
        // code -1, a message and "{}" as data.
        try {
            if (sService != null){
                sService.login(appKey, onResult);
            }else{
                onResult.onResult(-1, "sService is null", new JSONObject().toString());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // onResult is itself a remote call declaring RemoteException, so reporting the failure
            // needs its own try block.
            try{
                onResult.onResult(-1, e.getMessage(),new JSONObject().toString());
            }catch (RemoteException e1){
                e1.printStackTrace();
            }
        }
    }

	/**
	 * 获取用户信息
	 * @param accessToken
	 * @param onResult
	 */
	public static void getUserInfo(String accessToken, IPluginHelperServiceStreamAppOnResult onResult){
        try {
            // Follows login's pattern: -1 plus "{}" when unbound or when the remote call fails.
            if (sService != null){
                sService.getUserInfo(accessToken, onResult);
            }else{
                onResult.onResult(-1, "sService is null", new JSONObject().toString());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            try{
                onResult.onResult(-1, e.getMessage(),new JSONObject().toString());
            }catch (RemoteException e1){
                e1.printStackTrace();
            }
        }
    }

	/**
	 * 支付
	 * @param json
	 * @param onResult
	 */
	public static void pay(String json, IPluginHelperServiceStreamAppOnResult onResult){
        try {
            // The JSON string goes to the service unparsed and unchecked here.
            if (sService != null){
                sService.pay(json, onResult);
            }else{
                onResult.onResult(-1, "sService is null", new JSONObject().toString());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            try{
                onResult.onResult(-1, e.getMessage(),new JSONObject().toString());
            }catch (RemoteException e1){
                e1.printStackTrace();
            }
        }
	}
	/**
	 * 获取当前位置
	 *
	 * @param onResult
	 * @param option
	 */
    public static void getCurrentPosition(IPluginHelperServiceStreamAppOnResult onResult, String option) {
        try {
            if (sService != null){
                // Here the callback comes before the option string, the reverse of login's
                // argument order.
                sService.getCurrentPosition(onResult, option);
            }else{
                onResult.onResult(-1, "sService is null", new JSONObject().toString());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            try{
                onResult.onResult(-1, e.getMessage(), new JSONObject().toString());
            }catch (RemoteException e1){
                e1.printStackTrace();
            }
        }
    }
    /**
     *  获取手机号码
     *
     * @param onResult
     */
    public static void addPhoneNum( IPluginHelperServiceStreamAppOnResult onResult) {
        try {
            if (sService != null){
                // Only a callback is passed; the number comes back through onResult.
                sService.addPhoneNum(onResult);
            }else{
                onResult.onResult(-1, "sService is null", new JSONObject().toString());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            try{
                onResult.onResult(-1, e.getMessage(), new JSONObject().toString());
            }catch (RemoteException e1){
                e1.printStackTrace();
            }
        }
    }

    /**
     *  分享到微信朋友
     *
     * @param mTitle
     * @param mSummary
     * @param mContentURL
     * @param mImagePath
     * @param callback
     */
    public static void shareToWxFriend( String mTitle, String mSummary, String mContentURL,String mImagePath,IPluginHelperServiceStreamAppOnResult callback){
        // When unbound, getVersionCode returns -1, so the caller gets -2 "助手不支持" rather than the
        // -1 "sService is null" that login gives. Reaching the branch below means sService was
        // non-null when the version was read.
        int version = QHPushHelper.getVersionCode();
        if (version >= 3) {//版本号不小于3才支持分享
            JSONObject jo = new JSONObject();
            try {
                jo.put("title", mTitle);
                jo.put("message", mSummary);
                jo.put("url", mContentURL);
                // The image path argument is sent under the key "picUrl".
                jo.put("picUrl", mImagePath);
                // The type constant tells the single shareToSns call which target to use; it is 1
                // here.
                jo.put("type", SHARE_TYPE_WEIXIN_FRIEND);
                jo.put("from", FROM_DCLOUD);
                // A failed remote call gives the callback -1, as login and the others do.
                sService.shareToSns(callback, jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
                try {
                    callback.onResult(-1, e.getMessage(), new JSONObject().toString());
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            try {
                // Unsupported versions get code -2 and an empty string as data, not "{}".
                callback.onResult(-2, "助手不支持", "");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     *  分享到微信朋友圈
     *
     * @param timelineTitle
     * @param mSummary
     * @param mContentURL
     * @param mImagePath
     * @param callback
     */
    public static void shareToWxTimeline(String timelineTitle, String mSummary, String mContentURL,String mImagePath, IPluginHelperServiceStreamAppOnResult callback){
        // Same version gate and error codes as shareToWxFriend.
        int version = QHPushHelper.getVersionCode();
        if (version >= 3) {//版本号不小于3才支持分享
            JSONObject jo = new JSONObject();
            try {
                jo.put("title", timelineTitle);
                jo.put("message", mSummary);
                jo.put("url", mContentURL);
                jo.put("picUrl", mImagePath);
                // Only the type, 2, differs from shareToWxFriend's payload.
                jo.put("type", SHARE_TYPE_WEIXIN_TIMELINE);
                jo.put("from", FROM_DCLOUD);
                sService.shareToSns(callback, jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
                try {
                    callback.onResult(-1, e.getMessage(), new JSONObject().toString());
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            try {
                callback.onResult(-2, "助手不支持", "");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     *  分享到微博
     *
     * @param mSummary
     * @param mImagePath
     * @param callback
     */
    public static void shareToWeibo(String mSummary, String mImagePath, IPluginHelperServiceStreamAppOnResult callback){
        // Same version gate and error codes as the other share methods.
        int version = QHPushHelper.getVersionCode();
        if (version >= 3) {//版本号不小于3才支持分享
            JSONObject jo = new JSONObject();
            try {
                // The Weibo payload has no "title" or "url" keys, only message, picture, type 3
                // and source.
                jo.put("message", mSummary);
                jo.put("picUrl", mImagePath);
                jo.put("type", SHARE_TYPE_WEIBO);
                jo.put("from", FROM_DCLOUD);
                sService.shareToSns(callback, jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
                try {
                    callback.onResult(-1, e.getMessage(), new JSONObject().toString());
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            try {
                callback.onResult(-2, "助手不支持", "");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }



}
