/*
 * Forwards every lifecycle hook straight to StreamAppMainActivity, so subclasses have one layer
 * through which both hook families are reached. Create, destroy, key-down and new-intent each
 * exist in a _StreamApp form and a _Super form. StreamAppListActivity calls the _Super forms on a
 * normal launch and the _StreamApp forms when its intent names an app.
 */
package io.dcloud.appstream;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class StreamActivityBridge extends StreamAppMainActivity{

    @Override
    protected void onCreate_StreamApp(Bundle savedInstanceState) {
        super.onCreate_StreamApp(savedInstanceState);
    }

    @Override
    protected void onDestroy_StreamApp() {
        super.onDestroy_StreamApp();
    }

    @Override
    public boolean onKeyDown_StreamApp(int keyCode, KeyEvent event) {
        return super.onKeyDown_StreamApp(keyCode,event);
    }

    @Override
    protected void onNewIntent_StreamApp(Intent intent) {
        super.onNewIntent_StreamApp(intent);
    }

    @Override
    protected void onCreate_Super(Bundle savedInstanceState) {
        super.onCreate_Super(savedInstanceState);
    }

    @Override
    protected void onDestroy_Super() {
        super.onDestroy_Super();
    }

    @Override
    public boolean onKeyDown_Super(int keyCode, KeyEvent event) {
        return super.onKeyDown_Super(keyCode,event);
    }

    @Override
    protected void onNewIntent_Super(Intent intent) {
        super.onNewIntent_Super(intent);
    }
}
