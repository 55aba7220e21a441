/*
 * The _StreamApp variants call the plain Activity methods and also record the appid extra or
 * destruction; the _Super variants only delegate.
 */
package io.dcloud.appstream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Stand-in for the web-app runtime's stream-app activity. The _Super methods are the plain
 * Activity lifecycle; the _StreamApp methods stand for the runtime's stream path, which is not
 * here: they keep the app id that the path was started with and make no page.
 */
public class StreamAppMainActivity extends Activity {
    /** The "appid" extra the stream path last ran with; null until it runs. */
    public String streamAppId;
    public boolean streamDestroyed;

    protected void onCreate_StreamApp(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streamAppId = getIntent().getStringExtra("appid");
    }

    protected void onDestroy_StreamApp() {
        super.onDestroy();
        streamDestroyed = true;
    }

    public boolean onKeyDown_StreamApp(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void onNewIntent_StreamApp(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        streamAppId = intent.getStringExtra("appid");
    }

    protected void onCreate_Super(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onDestroy_Super() {
        super.onDestroy();
    }

    public boolean onKeyDown_Super(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void onNewIntent_Super(Intent intent) {
        super.onNewIntent(intent);
    }
}
