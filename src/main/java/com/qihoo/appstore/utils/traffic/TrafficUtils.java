/*
 * Routes a WebView's HTTP traffic through a given proxy host and port, and later removes that
 * routing, by reaching into Android framework internals through reflection. The internals it
 * touches depend on the running SDK level. setProxyByReflection and clearProxyByReflection are the
 * entry points: each picks a path by Build.VERSION.SDK_INT, runs it and logs the outcome. The set
 * entry also records the requested host and port in static fields, which getLocalProxy later wraps
 * as an HttpHost. When the mobile network is connected through an APN whose name ends in "wap",
 * each set path swaps the requested host for a fixed gateway on port 80. The set paths disable
 * WebView platform notifications and the clear paths re-enable them, so each set is meant to be
 * paired with a later clear; tag-prefixed log helpers and an append-only file logger sit
 * alongside.
 */
package com.qihoo.appstore.utils.traffic;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;

import io.dcloud.common.adapter.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpHost;

public class TrafficUtils {

    public static final String TAG = "traffic";

    /**
     * Prefixes each message with the calling thread's name and whole seconds since the epoch,
     * using integer division of the millisecond clock. For example, thread "main" at 12345 ms logs
     * "main timestamp => 12 : msg"; i and e below build the same prefix at other log levels.
     */
    public static void d(String log){
        Logger.d(TAG, Thread.currentThread().getName() + " " + "timestamp => " + System.currentTimeMillis() / 1000  + " : " + log);
    }
    public static void i(String log){
        Logger.i(TAG, Thread.currentThread().getName() + " " + "timestamp => " + System.currentTimeMillis() / 1000  + " : " + log);
    }
    public static void e(String log){
        Logger.e(TAG, Thread.currentThread().getName() + " " + "timestamp => " + System.currentTimeMillis() / 1000  + " : " + log);
    }
    /**
     * Written by setProxyByReflection before any version path runs, so these hold the caller's
     * values even if the path fails or swaps in a WAP gateway host.
     */
    private static int localProxyPort;
    private static String localProxyHost;
    private static String originalProxyHost = "";
    private static String originalProxyPort = "";
    private static String logName = "sdcard/traffic.txt";
    /**
     * Built lazily by getLocalProxy from the two fields above and then cached for the rest of the
     * process.
     */
    private static HttpHost localProxy = null;
    public static HttpHost getLocalProxy() {
        // The cache is filled only once, and only after a non-empty host has been recorded. Before
        // that, null is returned; afterwards the same object is returned even if
        // setProxyByReflection is later called with another host or port.
        if (localProxy == null && !TextUtils.isEmpty(localProxyHost)) {
            localProxy = new HttpHost(localProxyHost, localProxyPort);
        }
        return localProxy;
    }
    /**
     * A single stream shared by all callers of save2File, opened on first use and kept open for
     * the life of the process; access goes through the class lock.
     */
    private static FileOutputStream fos;

    /**
     * The first call creates the directory and a file named after the current millisecond time,
     * and every call appends the text followed by CRLF. Any exception is swallowed, so a failed
     * write is silent; if opening fails, fos stays null and the next call tries again. getBytes
     * uses the platform default charset.
     */
    public synchronized static void save2File(String info) {
        try {
            if (fos == null) {
                File f = new File("sdcard/traffic/");
                if (!f.exists()) {
                    f.mkdirs();
                }
                fos = new FileOutputStream(new File("sdcard/traffic/" + System.currentTimeMillis() + ".txt"));
            }
            fos.write(info.getBytes());
            fos.write("\r\n".getBytes());
        } catch (Exception e) {

        }
    }

    public static boolean setProxyByReflection(Context ctx, String host, int port) {

        boolean ret = false;
        // Recorded before the attempt, so getLocalProxy can report these values even when this
        // call returns false.
        localProxyPort = port;
        localProxyHost = host;

        try {
            // SDK 13 and below go to the RequestQueue path, 14 to 18 to the WebViewCore message
            // path, and anything newer to the receiver path on the application context. Any
            // exception thrown by these paths is printed and leaves ret false.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
                ret = setProxy2x(ctx, host, port);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ret = setProxy4x(ctx, host, port);
            } else {
                ret = setProxyKK(ctx.getApplicationContext(), host, port, Application.class.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        i("set proxy host : " + host + " port : " + port + " ret : " + ret);
        return ret;
    }

    public static boolean clearProxyByReflection(Context ctx) {

        boolean ret = false;
        try {
            // Same boundaries as the set dispatch, since below 14 is the same as 13 and below;
            // each clear path undoes the matching set path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ret = clearProxy2x(ctx);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ret = clearProxy4x(ctx);
            } else {
                ret = clearProxyKK(ctx.getApplicationContext(), Application.class.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        i("clear proxy :  ret : " + ret);
        return ret;
    }

    /**
     * Temporarily points the http.proxyHost and http.proxyPort system properties at the target,
     * then walks the app's registered receivers and makes each proxy-change listener reread them.
     * The finally block puts the previous values back afterwards.
     */
    @SuppressLint("NewApi")
    private static boolean setProxyKK(Context ctx, String host, int port, String applicationClassName) {

        //通过修改applicationContext的ProxyChangeListener的sEnabled为true,然后调用ProxyChangeListener的onReceive方法来使webview走代理
        ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the mobile network's info is checked; if the device reports none, info is null and
        // the caller's host and port are used unchanged.
        NetworkInfo info = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
            String apn = getApn(info, ctx);
            i("state : " + info.getState());
            i("apn : " + apn);
            // All three conditions must hold: the APN is non-empty, it ends in lowercase "wap" or
            // uppercase "WAP" (a mixed-case "Wap" does not match), and the state is CONNECTED. An
            // APN "ctwap" takes the first gateway, while an APN "abcwap" takes the second; both
            // use port 80.
            if(!TextUtils.isEmpty(apn) && (apn.endsWith("wap") || apn.endsWith("WAP")) && info.getState() == NetworkInfo.State.CONNECTED){
                if (apn.equals("ctwap") || apn.equals("CTWAP")) {
                    host = "10.0.0.200";
                    port = 80;
                } else  {
                    host = "10.0.0.172";
                    port = 80;
                }
            }
        }
        // The old values are captured before overwriting so that the finally block can restore
        // them. The new values need to be in place only while the listener's onReceive runs and
        // reads them.
        String oldHost = System.getProperty("http.proxyHost");
        String oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port + "");
        try {
            // Reflection chain: the Application's mLoadedApk (looked up with getField, which finds
            // public fields only), then LoadedApk.mReceivers, an ArrayMap whose values are
            // themselves maps keyed by receiver object.
            Class<?> applicationCls = Class.forName(applicationClassName);
            Field loadedApkField = applicationCls.getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(ctx);

            Class<?> loadedApkCls = Class.forName("android.app.LoadedApk");
            Field receiversField = loadedApkCls.getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            Object receivers = receiversField.get(loadedApk);

            Class<?> arrayMapClass = Class.forName("android.util.ArrayMap");
            Method valuesMethod = arrayMapClass.getDeclaredMethod("values");
            valuesMethod.setAccessible(true);
            Object values = valuesMethod.invoke(receivers);

            Class<?> collectionClass = Class.forName("java.util.Collection");
            Method iteratorMethod = collectionClass.getDeclaredMethod("iterator");
            iteratorMethod.setAccessible(true);
            Iterator iterator = (Iterator) iteratorMethod.invoke(values);

            // Each value is a per-context map of receivers; only its keys, the receiver objects,
            // are inspected.
            while (iterator.hasNext()) {
                Object receiverMap = iterator.next();//receiverMap is a map
                Method keySetMethod = arrayMapClass.getDeclaredMethod("keySet");
                keySetMethod.setAccessible(true);
                Set keySet = (Set) keySetMethod.invoke(receiverMap);

                for (Object rec : keySet) {
                    Class clazz = rec.getClass();
                    // Matches by substring of the runtime class name, so any receiver class whose
                    // name contains "ProxyChangeListener" is handled, and several matches are each
                    // handled in turn.
                    if (clazz.getName().contains("ProxyChangeListener")) {

                        WebViewDisablePlatformNotifications();

                        // sEnabled is declared on the listener's enclosing class and is switched
                        // on around the call so that onReceive acts on the synthetic PROXY_CHANGE
                        // intent. The intent carries no extras, so the listener falls back on the
                        // system properties set above.
                        Class proxyChangeListener = clazz.getEnclosingClass();
                        Field sEnabled = proxyChangeListener.getDeclaredField("sEnabled");
                        sEnabled.setAccessible(true);
                        sEnabled.getBoolean(proxyChangeListener);
                        sEnabled.set(rec, true);
                        Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
                        onReceiveMethod.invoke(rec, ctx, intent);
                        sEnabled.set(proxyChangeListener, false);
                    }
                }
            }
            // Returns true once the walk finishes, even if no matching receiver was found.
            return true;
        } catch (ClassNotFoundException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (NoSuchFieldException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (NoSuchMethodException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } finally {

            // Runs on success and after each caught exception. An old value that was null or empty
            // is cleared rather than written back, so a previously unset property stays unset.
            // Exceptions not caught here, such as a NullPointerException, still pass through this
            // block before reaching setProxyByReflection's catch.
            if (TextUtils.isEmpty(oldHost)) {
                System.clearProperty("http.proxyHost");
            } else {
                System.setProperty("http.proxyHost", oldHost);
            }
            if (TextUtils.isEmpty(oldPort)) {
                System.clearProperty("http.proxyPort");
            } else {
                System.setProperty("http.proxyPort", oldPort);
            }

        }
        return false;
    }

    @SuppressLint("NewApi")
    private static boolean clearProxyKK(Context appContext, String applicationClassName) {
        // Empties the properties and, unlike setProxyKK, does not restore them, so each listener
        // sees an empty proxy when onReceive rereads them.
        System.setProperty("http.proxyHost", "");
        System.setProperty("http.proxyPort", "");
        try {
            // Same reflection walk as setProxyKK, from the Application's mLoadedApk through
            // LoadedApk.mReceivers down to the receiver keys.
            Class<?> applicationCls = Class.forName(applicationClassName);
            Field loadedApkField = applicationCls.getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(appContext);

            Class<?> loadedApkCls = Class.forName("android.app.LoadedApk");
            Field receiversField = loadedApkCls.getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            Object receivers = receiversField.get(loadedApk);

            Class<?> arrayMapClass = Class.forName("android.util.ArrayMap");
            Method valuesMethod = arrayMapClass.getDeclaredMethod("values");
            valuesMethod.setAccessible(true);
            Object values = valuesMethod.invoke(receivers);

            Class<?> collectionClass = Class.forName("java.util.Collection");
            Method iteratorMethod = collectionClass.getDeclaredMethod("iterator");
            iteratorMethod.setAccessible(true);
            Iterator iterator = (Iterator) iteratorMethod.invoke(values);

            while (iterator.hasNext()) {
                Object receiverMap = iterator.next();//receiverMap is a map
                Method keySetMethod = arrayMapClass.getDeclaredMethod("keySet");
                keySetMethod.setAccessible(true);
                Set keySet = (Set) keySetMethod.invoke(receiverMap);

                for (Object rec : keySet) {
                    Class clazz = rec.getClass();
                    if (clazz.getName().contains("ProxyChangeListener")) {

                        Class proxyChangeListener = clazz.getEnclosingClass();
                        Field sEnabled = proxyChangeListener.getDeclaredField("sEnabled");
                        sEnabled.setAccessible(true);
                        sEnabled.getBoolean(proxyChangeListener);
                        sEnabled.set(rec, true);
                        Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
                        onReceiveMethod.invoke(rec, appContext, intent);
                        // Platform notifications are re-enabled once per matching receiver,
                        // undoing the disable done by setProxyKK.
                        WebViewEnablePlatformNotifications();
                    }
                }
            }

            return true;
        } catch (ClassNotFoundException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (NoSuchFieldException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (NoSuchMethodException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            TrafficUtils.e(e.getLocalizedMessage());
        } catch (Exception e) {
            TrafficUtils.e(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * set the WebViewCore proxy
     */
    private static boolean setProxy4x(Context ctx, String host, int port) throws Exception {
        // Same WAP check as setProxyKK: a connected mobile APN ending in "wap" or "WAP" replaces
        // the host with a fixed gateway on port 80.
        ConnectivityManager conManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
            String apn = getApn(info, ctx);
            i("state : " + info.getState());
            i("apn : " + apn);
            if(!TextUtils.isEmpty(apn) && (apn.endsWith("wap") || apn.endsWith("WAP")) && info.getState() == NetworkInfo.State.CONNECTED){
                if (apn.equals("ctwap") || apn.equals("CTWAP")) {
                    host = "10.0.0.200";
                    port = 80;
                } else  {
                    host = "10.0.0.172";
                    port = 80;
                }
            }
        }

        boolean ret = false;
        //set WebviewCore proxy
        Class webViewCoreClass = Class.forName("android.webkit.WebViewCore");
        Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
        if (webViewCoreClass != null && proxyPropertiesClass != null){

            // Disabled before the proxy message is sent; clearProxy4x re-enables them.
            WebViewDisablePlatformNotifications();

            Method m = webViewCoreClass.getDeclaredMethod("sendStaticMessage",new Class[] {Integer.TYPE,Object.class});
            Constructor c = proxyPropertiesClass.getConstructor(new Class[] {String.class,int.class,String.class});
            m.setAccessible(true);
            c.setAccessible(true);
            host = "http=http://" + host + ":" + port;
            Object properties = c.newInstance(new Object[]{host,0,null});
            // sendStaticMessage is static, so it is invoked with a null receiver.
            m.invoke(null,new Object[] {193,properties});//193,EVENT_PROXY_CHANGE;
            ret = true;
        }

        return ret;

    }

    /**
     * Restores whatever system proxy the last sticky PROXY_CHANGE broadcast describes, or sends a
     * null proxy when there is none. It then re-enables platform notifications.
     */
    private static boolean clearProxy4x(Context ctx) throws Exception {
        boolean ret = false;
        //set WebviewCore proxy
        Class webViewCoreClass = Class.forName("android.webkit.WebViewCore");
        Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
        if (webViewCoreClass != null && proxyPropertiesClass != null){

            String hostString = null;
            String portString = null;

            //读取当前的代理地址
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PROXY_CHANGE");
            // Registering with a null receiver only returns the most recent sticky intent for the
            // filter, or null if none has been sent, without subscribing to future broadcasts.
            Intent currentProxy = ctx.getApplicationContext().registerReceiver(null, filter);
            if (currentProxy != null) {
                Bundle bundle = currentProxy.getExtras();
                // The "proxy" extra is read as a ProxyProperties object and queried for its host
                // and port through reflection.
                Object o = bundle.get("proxy");
                Method method_getHost = proxyPropertiesClass.getDeclaredMethod("getHost");
                Method method_getPort = proxyPropertiesClass.getDeclaredMethod("getPort");
                if (method_getHost != null && method_getPort != null) {
                    method_getHost.setAccessible(true);
                    Object hostObj = method_getHost.invoke(o);
                    method_getPort.setAccessible(true);
                    Object portObj = method_getPort.invoke(o);
                    if (hostObj != null && portObj != null) {
                        hostString = (String) hostObj;
                        portString = ((Integer) portObj).toString();
                    }
                }
            }

            Method m = webViewCoreClass.getDeclaredMethod("sendStaticMessage",new Class[] {Integer.TYPE,Object.class});
            m.setAccessible(true);
            // A missing host, a missing port, or a port of "-1" is treated as no system proxy.
            if (TextUtils.isEmpty(hostString) || TextUtils.isEmpty(portString) || "-1".equals(portString)) {
                m.invoke(null,new Object[] {193,null});//as long as null, no proxy setting
            } else {
                Constructor c = proxyPropertiesClass.getConstructor(new Class[] {String.class,int.class,String.class});
                c.setAccessible(true);
                String hostToSet = hostString + ":" + portString;
                Object properties = c.newInstance(new Object[]{hostToSet,0,null});
                m.invoke(null,new Object[] {193,properties});
            }
            WebViewEnablePlatformNotifications();
            ret = true;
        }

        return ret;
    }

    /**
     * Sets the proxy by writing an HttpHost straight into the mProxyHost field of the RequestQueue
     * object that getRequestQueue returns.
     */
    private static boolean setProxy2x(Context context, String host, int port) throws Exception {
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
            // Same WAP gateway check as the other set paths.
            String apn = getApn(info,context);
            i("state : " + info.getState());
            i("apn : " + apn);
            if(!TextUtils.isEmpty(apn) && (apn.endsWith("wap") || apn.endsWith("WAP")) && info.getState() == NetworkInfo.State.CONNECTED){
                if (apn.equals("ctwap") || apn.equals("CTWAP")) {
                    host = "10.0.0.200";
                    port = 80;
                } else  {
                    host = "10.0.0.172";
                    port = 80;
                }
            }
        }
        boolean ret = false;
        Object requestQueueObject = getRequestQueue(context);
        Class requestQueueClass = Class.forName("android.net.http.RequestQueue");
        if (requestQueueObject != null && requestQueueClass != null) {

            // Notifications are disabled only when a request queue was found; otherwise false is
            // returned and nothing changes.
            WebViewDisablePlatformNotifications();

            HttpHost httpHost = new HttpHost(host, port, "http");
            setDeclaredField(requestQueueObject, "mProxyHost", httpHost);
            ret = true;
        }

        return ret;
    }

    private static boolean clearProxy2x(Context ctx) throws Exception {
        // Starts as true, so if no proxy is set, or the current one is on another host, the method
        // reports success without changing anything.
        boolean ret = true;
        HttpHost proxy = getProxy2x(ctx);
        if (proxy != null && "127.0.0.1".equals(proxy.getHostName())) {


            Object requestQueueObject = getRequestQueue(ctx);
            Class requestQueueClass = Class.forName("android.net.http.RequestQueue");
            if (requestQueueObject != null && requestQueueClass != null) {

                setDeclaredField(requestQueueObject, "mProxyHost", null);

                WebViewEnablePlatformNotifications();

                // After the field is cleared, a PROXY_CHANGE broadcast is sent so that receivers
                // in the app pick up the change.
                ctx.sendBroadcast(new Intent("android.intent.action.PROXY_CHANGE"));
            } else {
                ret = false;
            }
        }

        return ret;
    }
    /**
     * Reads the current mProxyHost from the RequestQueue. It returns null when there is no queue,
     * no proxy, or any reflection error, since exceptions are swallowed.
     */
    public static HttpHost getProxy2x(Context context) {
        HttpHost proxy = null;
        try {
            Object requestQueueObject = getRequestQueue(context);
            if (requestQueueObject != null) {
                proxy = (HttpHost) getDeclaredField(requestQueueObject, "mProxyHost");
            }
        } catch (Exception e) {}
        return proxy;
    }
    /**
     * 修改obj里field名称为name的字段为value，并设置为可访问
     * @param obj
     * @param name
     * @param value
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    private static void setDeclaredField(Object obj, String name, Object value)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        // getDeclaredField searches only the runtime class itself and not its superclasses, so a
        // field inherited from a parent throws NoSuchFieldException.
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(obj, value);
    }
    /**
     *
     * 获得obj中field为name的值
     *
     * @param obj
     * @param name
     * @return 返回相应的值
     * @throws SecurityException
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    private static Object getDeclaredField(Object obj, String name)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        // Same lookup rule as setDeclaredField: the field must be declared on obj's exact runtime
        // class.
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        Object out = f.get(obj);
        return out;
    }

    /**
     *
     * 动态调用object中methodName方法
     *
     * @param object
     * @param methodName
     * @param params
     * @param types
     * @throws Exception
     */
    private static Object invokeMethod(Object object, String methodName,
                                       Object[] params, Class... types) throws Exception {
        Object out = null;
        // A Class argument is used both as the lookup class and as the receiver, which suits
        // static methods; any other object gets an instance-method lookup on its runtime class.
        Class c = object instanceof Class ? (Class) object : object.getClass();
        // getMethod finds public methods only, inherited ones included. Passing null for types
        // selects the no-argument overload and ignores params.
        if (types != null) {
            Method method = c.getMethod(methodName, types);
            out = method.invoke(object, params);
        } else {
            Method method = c.getMethod(methodName);
            out = method.invoke(object);
        }
        return out;
    }


    public static void WebViewDisablePlatformNotifications() {
        try {
            // The method is called with the Class object as its receiver, which reflection ignores
            // for a static method. Any failure is printed and not rethrown, so callers carry on
            // either way.
            Class<?> webViewClass = Class.forName("android.webkit.WebView");
            Method method = webViewClass.getMethod("disablePlatformNotifications");
            method.invoke(webViewClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void WebViewEnablePlatformNotifications() {
        try {
            // Counterpart of WebViewDisablePlatformNotifications with the same error handling:
            // failures are printed and the caller continues.
            Class<?> webViewClass = Class.forName("android.webkit.WebView");
            Method method = webViewClass.getMethod("enablePlatformNotifications");
            method.invoke(webViewClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the singleton from the public static Network.getInstance(Context) and reads its
     * mRequestQueue field. Lookup failures surface as exceptions to the caller.
     */
    private static Object getRequestQueue(Context context) throws Exception {
        Object ret = null;
        Class networkClass = Class.forName("android.webkit.Network");
        if (networkClass != null) {
            Object networkObj = invokeMethod(networkClass, "getInstance",new Object[]{context}, Context.class);
            if (networkObj != null) {
                ret = getDeclaredField(networkObj, "mRequestQueue");
            }
        }
        return ret;
    }
    private static Object getFieldValueSafely (Field field,Object classInstance) throws IllegalArgumentException, IllegalAccessException {
        // The previous accessible flag is restored after the read. If get throws, the restore is
        // skipped and the field stays accessible.
        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);
        Object result = field.get(classInstance);
        field.setAccessible(oldAccessibleValue);
        return result;
    }

    /**
     * This method sets the http proxy for the entire connection.
     * @param context
     * @param host
     * @param port
     * @param excl
     * @return
     */
    public static boolean setConnectionProxy(Context context, String host,
                                             int port, String excl) {
        // Writes an HTTP proxy into the active network's link properties, or clears it when host
        // is null. Only for Wi-Fi does it then broadcast a link-configuration change.
        Method method = null;
        boolean status = false;
        try {
            method = ConnectivityManager.class.getMethod("getActiveLinkProperties");
        } catch (NoSuchMethodException e1) {
            // If the running platform lacks getActiveLinkProperties, this returns false quietly
            // without logging.
            return status;
        } catch (Exception e) {
            Logger.e(TAG, "setHttpProxy failure" + e);
            return status;
        }

        // The inner catch absorbs a SecurityException and leaves status false; the outer catch
        // logs any other failure and also returns false.
        try {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Object lp = method.invoke(connectivityManager);
                if( lp == null ) {
                    // When there are no active link properties, this counts as success even though
                    // nothing was changed.
                    return status = true;
                }
                String className = "android.net.ProxyProperties";
                Class<?> c = Class.forName(className);
                method = lp.getClass().getMethod("setHttpProxy", c);
                if( null != host ) {
                    Class<?>[] parameter = new Class[3];
                    parameter[0] = String.class;
                    parameter[1] = int.class;
                    parameter[2] = String.class;

                    Object[] args = new Object[3];
                    args[0] = host;
                    args[1] = port;
                    args[2] = excl;
                    // ProxyProperties is built from host, port and exclusion list, in that order.
                    Constructor<?> cons = c.getConstructor(parameter);
                    Object pp = cons.newInstance(args);
                    method.invoke(lp, pp);
                } else {
                    // The cast makes null a single argument rather than a null varargs array, so
                    // setHttpProxy receives a null proxy.
                    method.invoke(lp, (Object)null);
                }

                // Broadcast intent if Link properties is present
                Intent intent = null;
                // With no active network, ni is null and getType throws; the outer catch then
                // turns that into a false result.
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                switch (ni.getType()) {
                    // Only a Wi-Fi network gets a broadcast; for every other type, intent stays
                    // null and nothing is sent.
                    case ConnectivityManager.TYPE_WIFI:
                        intent = new Intent("android.net.wifi.LINK_CONFIGURATION_CHANGED");
                        break;
                    default:
                        break;
                }
                if (intent != null) {
                    if( lp != null ) {
                        intent.putExtra("linkProperties", (Parcelable) lp);
                    }
                    context.sendBroadcast(intent);
                }
                status = true;
            } catch(SecurityException se) {
                //missing permission
            }
        } catch (Exception e) {
            Logger.e(TAG, "setHttpProxy failure" + e);
            status = false;
        }
        return status;
    }

    /**
     * get the http proxy of the given LinkProperties
     * @return
     * @throws Exception
     */
    public static Object getLinkProxy(Object linkProperties) throws Exception {

        // Returns whatever getHttpProxy yields on the given object, possibly null; reflection
        // errors propagate to the caller.
        Method method = linkProperties.getClass().getMethod("getHttpProxy");
        Object pp = method.invoke(linkProperties);
        return pp;
    }

    protected static String[] getUserProxy(Object pp) throws Exception {
        // The result is a three-element array of host, port as text, and exclusion list. For
        // example, a proxy on port 8080 gives "8080" in slot 1.
        String[] userProxy = new String[3];
        String className = "android.net.ProxyProperties";
        Class<?> c = Class.forName(className);
        Method method = c.getMethod("getHost");
        userProxy[0] = (String)method.invoke(pp); // Host
        method = c.getMethod("getPort");
        userProxy[1] = String.valueOf(method.invoke(pp)); // Port
        method = c.getMethod("getExclusionList");
        userProxy[2] = (String)method.invoke(pp); // Exclusion List
        // A null host means no proxy, so the whole result becomes null rather than an array with
        // empty slots.
        if( userProxy[0] == null )
            userProxy = null;
        return userProxy;
    }
    private static boolean setProxyICS(WebView webview, String host, int port) {
        boolean status = false;//android.net.ProxyProperties
        try {
            // Walks WebView.mWebViewCore, then WebViewCore.mBrowserFrame, then the static
            // BrowserFrame.sJavaBridge, and hands JWebCoreJavaBridge.updateProxy a new
            // ProxyProperties built from host and port.
            Class<?> jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);

            Class<?> wv = Class.forName("android.webkit.WebView");
            Field mWebViewCoreField = wv.getDeclaredField("mWebViewCore");
            Object mWebViewCoreFieldInstance = getFieldValueSafely(mWebViewCoreField, webview);

            Class<?> wvc = Class.forName("android.webkit.WebViewCore");
            Field mBrowserFrameField = wvc.getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, mWebViewCoreFieldInstance);

            Class<?> bf = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = bf.getDeclaredField("sJavaBridge");
            // sJavaBridge is static, so the instance passed in is ignored by the read.
            Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);

            Class<?> ppclass = Class.forName("android.net.ProxyProperties");
            Class[] pparams = new Class[3];
            pparams[0] = String.class;
            pparams[1] = int.class;
            pparams[2] = String.class;
            Constructor<?> ppcont = ppclass.getConstructor(pparams);

            updateProxyInstance.invoke(sJavaBridge, ppcont.newInstance(host, port, null));
            // Any failure along the chain is swallowed, leaving status false.
            status = true;
        } catch (Exception ex) {

        }
        return status;
    }

    private static boolean setProxyJB(WebView webview, String host, int port) {
        boolean status = false;//android.net.ProxyProperties  //android.webkit.JWebCoreJavaBridge
        try {
            // Same chain as setProxyICS, except that the WebViewCore comes from the WebViewClassic
            // wrapper obtained through fromWebView rather than from the WebView itself.
            Class<?> wvcClass = Class.forName("android.webkit.WebViewClassic");
            Class[] wvParams = new Class[1];
            wvParams[0] = Class.forName("android.webkit.WebView");
            Method fromWebView = wvcClass.getDeclaredMethod("fromWebView", wvParams);
            Object webViewClassic = fromWebView.invoke(null, webview);

            Class<?> wv = Class.forName("android.webkit.WebViewClassic");
            Field mWebViewCoreField = wv.getDeclaredField("mWebViewCore");
            Object mWebViewCoreFieldInstance = getFieldValueSafely(mWebViewCoreField, webViewClassic);

            Class<?> wvc = Class.forName("android.webkit.WebViewCore");
            Field mBrowserFrameField = wvc.getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, mWebViewCoreFieldInstance);

            Class<?> bf = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = bf.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);

            Class<?> ppclass = Class.forName("android.net.ProxyProperties");
            Class[] pparams = new Class[3];
            pparams[0] = String.class;
            pparams[1] = int.class;
            pparams[2] = String.class;
            Constructor<?> ppcont = ppclass.getConstructor(pparams);

            Class<?> jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);
            // updateProxy is invoked on the shared bridge object with no exclusion list; any
            // failure leaves status false.
            updateProxyInstance.invoke(sJavaBridge, ppcont.newInstance(host, port, null));
            status = true;
        } catch (Exception ex) {

        }
        return status;
    }

    /**
     * The NetworkInfo extra info is used directly as the APN name. It may be null, which the
     * callers guard against with TextUtils.isEmpty.
     */
    private static String getApn(NetworkInfo info, Context context) {
        Logger.d(TAG, "need to compatibility the damn coolpad to get apn");
        return info.getExtraInfo();
    }
}
