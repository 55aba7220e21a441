/*
 * Finishes right after onCreate, doing nothing else.
 */
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the web-app runtime's WeChat callback screen. The WeChat SDK is not here: the
 * screen opens, keeps the intent it was given and closes, as a handled callback does.
 */
public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
