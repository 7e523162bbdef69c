/* Stand-in for the WeChat SDK (a host app that cannot run here): only what the share code calls. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
