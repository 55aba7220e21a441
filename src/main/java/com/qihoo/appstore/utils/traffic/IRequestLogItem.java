/*
 * Contract for a request's log record: body text, labelled timestamps, headers and final status.
 */
package com.qihoo.appstore.utils.traffic;

public interface IRequestLogItem {

    void appendLogBody(String elogbody);

    void appendTimestamp(String label);

    String getTimestampLog();

    String getLogBody();

    String getLogHeaders();

    void completeRequestInfo(String errorInfo);
}
