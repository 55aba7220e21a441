/*
 * Handler contract: Connection picks the first whose matchRequest passes, calls init, then
 * respond.
 */
package com.qihoo.appstore.utils.traffic;

import java.io.IOException;

public abstract class BaseRequestHandler {
	public abstract void init();
	public abstract boolean matchRequest(Request request);
    public abstract boolean respond(Request request) throws IOException;
}
