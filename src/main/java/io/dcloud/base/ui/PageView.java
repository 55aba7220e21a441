/*
 * Stacks a title TextView above a DCWebView. WebJsEvent shows received page titles through the
 * DCWebView, which reaches this layout via its mPageView field.
 */
package io.dcloud.base.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFrameView;

/**
 * 一个页面：标题栏和其下的DCWebView
 */
public class PageView extends LinearLayout implements IFrameView {

  public TextView titleView;
  public DCWebView webView;

  public PageView(Context context, AbsMgr manager) {
    super(context);
    setOrientation(VERTICAL);
    titleView = new TextView(context);
    addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    webView = new DCWebView(context, manager);
    // The web view gets its back reference before it is added, so later callbacks from it can find
    // this page.
    webView.mPageView = this;
    // A height of 0 with weight 1 lets the web view take all the height that the title leaves.
    addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
  }
}
