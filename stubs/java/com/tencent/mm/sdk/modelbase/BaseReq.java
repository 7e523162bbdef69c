/* Stand-in for the WeChat SDK (a host app that cannot run here): only what the share code calls. */
package com.tencent.mm.sdk.modelbase;

/**
 * Only transaction is kept; the SDK's BaseReq also has openId and methods such as getType and
 * checkArgs.
 */
public abstract class BaseReq {
	public String transaction;
}
