/*
 * Translates feature names into event pointer strings and routes page and event statistics to
 * QHPushHelper. It also holds the single app id whose start event waits for the service
 * connection. statOnEvent looks the name up in a static map and drops names without an entry.
 * doEvent sends its value as given. Both end in QHPushHelper.statOnEvent, which drops the event
 * when unbound.
 */
package com.qihoo.appstore.plugin.streamapp;

import io.dcloud.common.DHInterface.IReflectAble;

import java.util.HashMap;

public  class QihooInnerStatisticUtil implements IReflectAble {

    /**
     * Filled once in the static initializer and never changed. Several features share a pointer,
     * for example gallery, downloader and uploader all give "event_2".
     */
    private static HashMap<String, String>  featurePointerMap = new HashMap<String, String>();
    // 裸事件  应用启动 == >点指针应该是 event_start

    public static  String  pendingStartAppId;

	static {
		featurePointerMap.put("share", "event_1");
		featurePointerMap.put("gallery", "event_2");
        featurePointerMap.put("downloader", "event_2");
        featurePointerMap.put("uploader", "event_2");
		featurePointerMap.put("audio", "event_3");
		featurePointerMap.put("speech", "event_4");
		featurePointerMap.put("device", "event_5");
		featurePointerMap.put("geolocation", "event_6");
		featurePointerMap.put("ui", "event_7");
		featurePointerMap.put("barcode", "event_8");
		featurePointerMap.put("statistic", "event_9");
		featurePointerMap.put("payment", "event_10");
		featurePointerMap.put("oauth", "event_11");
		featurePointerMap.put("push", "event_12");
	}
	public static final String EVENT_1 = "event_1";
	public static final String EVENT_2 = "event_2";
	public static final String EVENT_3 = "event_3";
	public static final String EVENT_4 = "event_4";
	public static final String EVENT_5 = "event_5";
	public static final String EVENT_6 = "event_6";
	public static final String EVENT_7 = "event_7";
	public static final String EVENT_8 = "event_8";
	public static final String EVENT_9 = "event_9";
	public static final String EVENT_10 = "event_10";
	public static final String EVENT_11 = "event_11";
	public static final String EVENT_12 = "event_12";
	public static final String EVENT_START = "event_start";//启动事件

	// 自己定义   添加快捷方式 ——这个是应用自定义事件  -
	public static final String EVENT_ADD_SHORTCUT = "event_add_shortcut";

	public static final String PAGE_START = "page_start";

	public static final String PAGE_END = "page_end";


	 /**
	  * Lists 13 pointers, event_1 to event_12 plus the shortcut event; EVENT_START, PAGE_START and
	  * PAGE_END are not included.
	  */
	 public static final String[]   EVENTS = {
	    	 EVENT_1,
	    	 EVENT_2,
	    	 EVENT_3,
	    	 EVENT_4,
	    	 EVENT_5,
	    	 EVENT_6,
	    	 EVENT_7,
	    	 EVENT_8,
	    	 EVENT_9,
	    	 EVENT_10,
	    	 EVENT_11,
	    	 EVENT_12,
			 EVENT_ADD_SHORTCUT
	 };

	public static void statOnPageStart(String appId) {
		QHPushHelper.statOnPageStart(appId);
	}
	
	public static void statOnPageEnd(String appId) {
		QHPushHelper.statOnPageEnd(appId);
	}
	
	public static void statOnEvent(String appId ,String value) {
		// Example: "downloader" becomes "event_2" and is sent. An unmapped name gets null and
		// sends nothing.
		String point = toPointer(value) ;
		if(point != null)  
		QHPushHelper.statOnEvent(appId, point);
	}
	
	public static void doEvent(String appid , String value) {

		// No map lookup here, so raw pointers such as EVENT_START pass straight through; only a
		// null value is skipped.
		if(value != null)  
		QHPushHelper.statOnEvent(appid, value);
	}
	
	private static String toPointer(String featureName) {
		// HashMap.get returns null for an unknown name and for a null name, and statOnEvent treats
		// null as "do not send".
		return  featurePointerMap.get(featureName);
	} 


}
