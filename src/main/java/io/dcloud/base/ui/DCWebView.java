/*
 * A WebView that applies its settings, user agent and clients at construction and bridges page
 * JavaScript to native features. Calls from the page reach exec, which lower-cases the service
 * name and forwards it to the manager's FeatureMgr. execScript reaches the same handler through
 * jsInterface, either directly or later via MessageHandler. In the other direction, executeScript
 * posts scripts to MessageHandler with this view as its IMessages target, and execute loads them
 * as javascript: URLs. The view also keeps titles per URL for mPageView and tracks scrolling to
 * detect a pull-up at the bottom.
 */
package io.dcloud.base.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IJsInterface;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.adapter.util.MessageHandler;
import io.dcloud.common.util.BaseInfo;

import java.lang.reflect.Method;
import java.util.HashMap;

public class DCWebView extends BaseWebView implements IJsInterface, MessageHandler.IMessages {

  /**
   * Shared by all instances; when set, initSettings applies it as is instead of building one in
   * initUserAgent.
   */
  static String defaultUserAgent = null;
  static String systemUserAgent = null;
  public PageView mPageView;
  ReceiveJSValue receiveJsValue = null;
  /**
   * Keyed by page URL; a new title for the same URL replaces the old one.
   */
  HashMap<String, String> titleByUrl = new HashMap<String, String>();
  AbsMgr manager = null;
  IJsInterface jsInterface = null;
  String userAgent = null;
  Context context = null;
  public String mBaseUrl = null;
  /**
   * Field initializers run after super(context), so the settings exist before the constructor body
   * calls initSettings.
   */
  WebSettings webSettings = getSettings();
  CookieManager cookieManager = null;

  // 支持上拉刷新行为
  private int lastScrollY = 0;
  /**
   * Offset and maximum scroll remembered from the previous isReadyForPullUp call; both start at 0.
   */
  private int lastScrollRange = 0;

  String pendingUrl = null;
  int overScrollMode = OVER_SCROLL_ALWAYS;
  boolean reloading = false;

  /*
   * 提供强制重载的能力
   */
  public void forceReload() {
    forceReload(getUrl());
  }

  /**
   * Clears the cache including disk files, printing any failure, then sets reloading and loads the
   * url; forceReload() passes the current URL.
   */
  public void forceReload(String url) {
    try {
      this.clearCache(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.reloading = true;
    this.loadUrl(url);
  }

    /*
     判断是否能上拉刷新
     */

  protected boolean isReadyForPullUp(int computeVerticalScrollOffset) {
    // Example: content height 1000 at scale 1.5 in an 800-pixel view gives 1500 - 800 = 700. True
    // only when the offset reaches that bottom and the previous offset was below the previous
    // bottom, so offsets 600 then 700 report true once and a second 700 reports false. The first
    // call never reports true, since both saved values start at 0.
    int maxScrollY = (int) FloatMath.floor(getContentHeight() * getScale()) - getHeight();
    boolean ready = (computeVerticalScrollOffset >= maxScrollY && lastScrollY < lastScrollRange);
    lastScrollY = computeVerticalScrollOffset;
    lastScrollRange = maxScrollY;
    return ready;
  }

  /**
   * 追加到 UserAgent 的特定标识
   */
  private static final String HTML5PLUS_UA_SUFFIX = " Html5Plus/1.0";

  /**
   * The suffix is added only if missing, so repeated calls do not stack it; when either BaseInfo
   * helper check holds, a further marker follows it.
   */
  void initUserAgent() {
    systemUserAgent = webSettings.getUserAgentString();
    userAgent = systemUserAgent;
    if (userAgent.indexOf(HTML5PLUS_UA_SUFFIX) < 0) {
      if (BaseInfo.isForQihooHelper(getContext()) ||
        BaseInfo.isQihooLifeHelper(getContext()))
        userAgent = userAgent + HTML5PLUS_UA_SUFFIX + " examplecorp";
      else
        userAgent = userAgent + HTML5PLUS_UA_SUFFIX;

    }
    webSettings.setUserAgentString(userAgent);
  }

  @SuppressLint("NewApi")
  void initSettings() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      overScrollMode = getOverScrollMode();
    }
    // Any Throwable from cookie setup is swallowed, so the remaining settings are still applied.
    try {
      CookieSyncManager.createInstance(context);
      cookieManager = CookieManager.getInstance();
      if (cookieManager != null) {
        cookieManager.setAcceptCookie(true);
        cookieManager.removeExpiredCookie();
        CookieSyncManager.getInstance().sync();
      }
    } catch (Throwable t) {

    }
    setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
    if (defaultUserAgent != null) {
      webSettings.setUserAgentString(defaultUserAgent);
    } else {
      initUserAgent();
    }

    webSettings.setAllowFileAccess(true);
    webSettings.setDefaultTextEncodingName("GB2312");
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    webSettings.setSavePassword(false);
    webSettings.setSaveFormData(false);
    webSettings.setJavaScriptEnabled(true);

    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    boolean supportZoom = false;
    webSettings.supportZoom();
    webSettings.setBuiltInZoomControls(supportZoom);
    webSettings.setSupportZoom(supportZoom);
    webSettings.setUseWideViewPort(false);
    //开启DOM storage API功能
    webSettings.setDatabaseEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
      webSettings.setDomStorageEnabled(true);
    }

    webSettings.setAllowFileAccess(true);
    webSettings.setGeolocationEnabled(true);


    setWebChromeClient(new WebJsEvent(this));
    setWebViewClient(new DCWebViewClient(this));
    ReceiveJSValue.addJavascriptInterface(this);
    this.requestFocus();
    this.setClickable(true);
    removeUnsafeJsInterfaces();

  }

  public DCWebView(Context context, AbsMgr manager) {
    super(context);
    this.context = context;
    this.manager = manager;
    // setJsInterface keeps the first handler it is given, so this view stays the exec handler and
    // later calls are ignored.
    this.setJsInterface(this);
    initSettings();
    // Back is consumed only on key release and only when history allows going back; otherwise
    // returning false lets the activity handle it.
    setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        //返回键时，判断webview是否可以回退，可以则回退
        if (event.getAction() == KeyEvent.ACTION_UP) {
          if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
          }
        }
        return false;
      }
    });
  }
  /**
   * 移除webview中有安全隐患的JS接口
   */

  private void removeUnsafeJsInterfaces() {
    // Runs only from Honeycomb up to, but not including, Jelly Bean MR1; the method is found by
    // reflection and any failure is printed.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        Class clazz = this.getClass();
        Method method = clazz.getMethod("removeJavascriptInterface", String.class);
        String[] interfaceNames = {"searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"};
        for (String name : interfaceNames) {
          method.invoke(this, name);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void executeScript(String script) {
    // A null script is ignored; otherwise it is posted with this view as the message target.
    if (script != null) {
      MessageHandler.sendMessage(this, script);
    }
  }

  @Override
  public IFrameView obtainFrameView() {
    return mPageView;
  }

  public void setJsInterface(IJsInterface jsInterface) {
    if (this.jsInterface == null) {
      this.jsInterface = jsInterface;
    }
  }

  @Override
  public void addJsInterface(String service, String mappingName) {

  }

  @Override
  public void addJsInterface(String jsInterfaceName,
                             IJsInterface jsInterface) {
  }

  @Override
  public Activity getActivity() {
    return (Activity) getContext();
  }

  @Override
  public WebView obtainWebview() {
    return this;
  }


  @Override
  public String getWebviewProperty(String key) {
    return null;
  }


  @Override
  public void setWebviewProperty(String key, String value) {

  }

  public String obtainPrePlusreadyJs() {
    return (String) manager.processEvent(IMgr.MgrType.FeatureMgr, 2, null);
  }

  /**
   * Stores the title under the current URL and shows it at once; mPageView must already be set.
   */
  void setPageTitle(String title) {
    titleByUrl.put(getUrl(), title);
    mPageView.titleView.setText(title);
  }

  /**
   * A missing or empty stored title leaves the title view unchanged.
   */
  void restorePageTitle() {
    String title = titleByUrl.get(getUrl());
    if (title != null && !"".equals(title)) {
      mPageView.titleView.setText(title);
    }
  }


  @Override
  public String prompt(String message, String defaultValue) {
    return null;
  }

  /**
   * 处理原生插件调用 call plus
   */
  @Override
  public String exec(String service, String args, String callbackID) {
    // String.valueOf turns a null reply into the text "null"; null is returned only when something
    // throws, for example a null service failing at toLowerCase.
    String back = null;
    try {
      service = service.toLowerCase();
      back = String.valueOf(manager.processEvent(IMgr.MgrType.FeatureMgr, 1, new Object[]{this, service, args, callbackID}));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return back;
  }


  /**
   * Unpacks the three-element array built by execScript's async branch and calls jsInterface.exec,
   * discarding the result.
   */
  public IMessages mMessageListener = new IMessages() {
    @Override
    public void execute(Object pArgs) {
      Object[] args = (Object[]) pArgs;
      jsInterface.exec(String.valueOf(args[0]), String.valueOf(args[1]), String.valueOf(args[2]));
    }
  };

  /**
   * 执行原生插件
   *
   * @param service  插件名
   * @param action   插件动作
   * @param callback 回调方法
   * @param async    是否异步执行
   */
  public String execScript(String service, String action, String callback, boolean async) {
    // The async branch returns null at once; only the synchronous branch returns the handler's
    // result.
    String ret = null;
    if (async) {
      MessageHandler.sendMessage(mMessageListener, new Object[]{service, action, callback});
    } else {
      // 同步调用
      ret = jsInterface.exec(service, action, callback);
    }
    return ret;
  }


  @Override
  public void execute(Object obj) {
    String jsStr = (String) obj;
    String prefix = "javascript:";
    // For example "alert(1)" becomes "javascript:alert(1)"; a script that already has the prefix
    // is loaded unchanged.
    if (!jsStr.startsWith(prefix)) {
      jsStr = prefix + jsStr;
    }
    loadUrl(jsStr);
  }

}
