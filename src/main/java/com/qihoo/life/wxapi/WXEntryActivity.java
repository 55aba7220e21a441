/*
 * Empty activity subclass; all its behaviour is inherited from AbsWXCallbackActivity.
 */
package com.qihoo.life.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
