/*
 * Entry activity that decides once, in onCreate, whether the launching intent names a stream app
 * or is a normal launch, and routes each lifecycle callback to the matching superclass hook. An
 * app id is looked up from extras or the streamapp scheme. Without one, the normal path brings up
 * the push helper, CoreProxy and StreamAppSetup. The isNormalLaunch flag set there is read again
 * by onDestroy, onNewIntent and onActivityResult, so teardown and results follow the same branch
 * as setup.
 */
package io.dcloud.appstream;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.qihoo.appstore.plugin.streamapp.QHPushHelper;

import io.dcloud.base.core.CoreProxy;
import io.dcloud.common.util.PdrUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StreamAppListActivity extends StreamActivityBridge {  // SDK入口Activity
    /**
     * Cleared in onCreate once an app id is found and never set back, so later callbacks keep
     * taking the same branch.
     */
    boolean isNormalLaunch = true;
    /**
     * Created only on a normal launch and null otherwise, hence the null checks before each use.
     */
    CoreProxy coreProxy = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String appid = getAppIdFromIntent(intent);
        // Writing the id back under the appid key lets the stream-app path read one key whatever
        // the source, such as a short_cut_appid extra.
        if(null != appid) {
            isNormalLaunch = false;
            intent.putExtra("appid", appid);
        }else{
            // An intent with neither an app id nor a url gets a default page url; one whose url
            // resolved to no id keeps its own.
            if (!intent.hasExtra("url")) 
                intent.putExtra("url", "http://apps.example/html/zsbeta/dclouddemo.html");
        }
        
        Log.d("StreamAppListActivity","onCreate");
        // WebView remote debugging is enabled only for debuggable builds on KitKat and later; the
        // method is found by reflection and any failure is only printed, so creation goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebuggable(this)) {
            try {
                Method setWebContentsDebuggingEnabled = WebView.class.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                if (setWebContentsDebuggingEnabled != null) {
                    setWebContentsDebuggingEnabled.invoke(null, true);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        if(isNormalLaunch) {
            super.onCreate_Super(savedInstanceState);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) setTranslucentStatus(true);
            // A push helper failure is only logged, so CoreProxy and StreamAppSetup are still set
            // up.
            try {
                QHPushHelper.create(this);
            }
            catch (Exception e) {
                Log.e("examplecorp","QHPushHelper.create");
            }
            coreProxy = new CoreProxy(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            coreProxy.onCreate(this, savedInstanceState);
            StreamAppSetup.init(this);
        }else {
            super.onCreate_StreamApp(savedInstanceState);
        }
    }
    /**
     * Tries the sources in a fixed order and uses only the first one present: short_cut_appid,
     * appid, url via AppIdResolver.fromUrl, then a streamapp scheme. So an intent carrying both an
     * appid and a url uses the appid. Returns null for a null intent, when nothing applies, or
     * when a lookup throws.
     */
    private String getAppIdFromIntent(Intent intent) {
        String appid = null;
        if(null != intent) {
            try {
                if (intent.hasExtra("short_cut_appid")) {
                    appid = intent.getStringExtra("short_cut_appid");
                } else if (intent.hasExtra("appid")) {
                    appid = intent.getStringExtra("appid");
                } else if (intent.hasExtra("url")) {
                    appid = AppIdResolver.fromUrl(intent);
                } else if (PdrUtil.isEquals("streamapp", intent.getScheme())) {
                    appid = AppIdResolver.fromScheme(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appid;
    }

    /**
     * 判断是否为debug版本
     * @param ctx
     * @return
     */
    private static boolean isDebuggable(Context ctx)
    {
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    protected void onDestroy() {
        // On a normal launch CoreProxy and the push helper are released after the _Super destroy;
        // a push helper failure is only logged.
        if(isNormalLaunch) {
            super.onDestroy_Super();
            Log.d("StreamAppListActivity", "onDestroy");
            if (coreProxy != null) coreProxy.onDestroy();
            try {
                QHPushHelper.destroy();
            }
            catch (Exception e) {
                Log.e("examplecorp","QHPushHelper.destroy");
            }
        }else {
            super.onDestroy_StreamApp();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // 先判断appid; a normal launch stays one, so onDestroy still tears it down
        boolean normalIntent = isNormalLaunch;
        // Only intents carrying a url are checked for an app id, so a new intent with just an
        // appid extra stays on the normal path; once started as a stream app, every new intent
        // goes to the stream-app path.
        if (intent.hasExtra("url"))
        {
            String appid = getAppIdFromIntent(intent);
            if (null != appid) {
                normalIntent = false;
                intent.putExtra("appid", appid);
            }
        }
        
        if(normalIntent) {
            super.onNewIntent_Super(intent);
            Log.d("StreamAppListActivity","onNewIntent0");
            if (coreProxy != null) {
                Log.d("StreamAppListActivity","onNewIntent mCoreProxy != null");
                coreProxy.onNewIntent(intent);
            }
        }else {
            super.onNewIntent_StreamApp(intent);
        }
    }

    //设置透明式状态栏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        // Flips only the FLAG_TRANSLUCENT_STATUS bit, keeping the other window flags, and writes
        // the attributes back so the change applies.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass always gets the result first; CoreProxy receives it only on a normal
        // launch.
        if(isNormalLaunch && coreProxy!=null){
            coreProxy.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
