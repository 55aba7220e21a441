/*
 * Gets a stream-app id from a launch Intent in one of two ways: from the appid query parameter of
 * the "url" extra, or from the host part of the Intent's data URI.
 */
package io.dcloud.appstream;

import android.content.Intent;
import android.net.Uri;

/**
 * 从启动intent中取流应用的appid
 */
public class AppIdResolver {

    /**
     * "url"所指的appid（其appid参数），没有时返回null，按普通启动打开该url
     */
    public static String fromUrl(Intent intent) {
        String url = intent.getStringExtra("url");
        return url == null ? null : Uri.parse(url).getQueryParameter("appid");
    }

    /**
     * streamapp://appid 形式的data uri所指的appid
     */
    public static String fromScheme(Intent intent) {
        Uri data = intent.getData();
        return data == null ? null : data.getHost();
    }
}
