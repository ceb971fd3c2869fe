// Stand-in for the WeChat SDK, which no registry here serves: built into the app in place of the SDK's jar.
package com.tencent.mm.sdk.modelmsg;

/** A web page to share. */
public class WXWebpageObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String url) {
		this.webpageUrl = url;
	}
}
