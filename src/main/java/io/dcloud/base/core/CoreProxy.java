/*
 * Hosts one PageView in an activity and forwards the activity lifecycle to it. onCreate builds the
 * view and loads the "url" extra, and onNewIntent loads a later url into the same view. Activity
 * results go to the feature manager as event 3.
 */
package io.dcloud.base.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.appstream.js.StreamAppFeatureImpl;
import io.dcloud.base.ui.PageView;
import io.dcloud.common.DHInterface.IMgr;

/**
 * 普通启动时显示intent中"url"的页面
 */
public class CoreProxy {

    /** The feature manager's event for a result handed back to the page's activity. */
    public static final int EVENT_ACTIVITY_RESULT = 3;

    private PageView mPageView;

    /**
     * Keeps nothing from the activity; onCreate receives it again.
     */
    public CoreProxy(Activity activity) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mPageView = new PageView(activity, StreamAppFeatureImpl.getMgr());
        activity.setContentView(mPageView);
        mPageView.webView.loadUrl(activity.getIntent().getStringExtra("url"));
    }

    public void onNewIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // Before onCreate, or when the new Intent has no url, nothing is loaded.
        if (mPageView != null && url != null) {
            mPageView.webView.loadUrl(url);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The arguments are passed in the order activity, requestCode, resultCode, data, and
        // handlers of event 3 read them in that order. This does not depend on mPageView, so it
        // works even before onCreate.
        StreamAppFeatureImpl.getMgr().processEvent(IMgr.MgrType.FeatureMgr, EVENT_ACTIVITY_RESULT,
                new Object[]{activity, requestCode, resultCode, data});
    }

    public void onDestroy() {
        if (mPageView != null) {
            mPageView.webView.destroy();
        }
    }
}
