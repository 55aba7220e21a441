/*
 * Declares the bridge methods only; it inherits IWebview's members.
 */
package io.dcloud.common.DHInterface;

import io.dcloud.common.adapter.util.MessageHandler;

/** Stand-in for the web-app runtime's JavaScript bridge interface. */
public interface IJsInterface extends IWebview {
    /** The runtime's message callback, as its webviews name it. */
    interface IMessages extends MessageHandler.IMessages {
    }

    String exec(String service, String args, String callbackID);

    String prompt(String message, String defaultValue);

    void addJsInterface(String service, String mappingName);

    void addJsInterface(String jsInterfaceName, IJsInterface jsInterface);
}
