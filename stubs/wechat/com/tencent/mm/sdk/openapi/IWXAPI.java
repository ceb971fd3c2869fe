// Stand-in for the WeChat SDK, which no registry here serves: built into the app in place of the SDK's jar.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** The calls the app makes on WeChat's API object. */
public interface IWXAPI {

	/** Registers the app id; always succeeds here. */
	boolean registerApp(String appId);

	/** Hands a request to WeChat; here it reaches no app, and is kept and logged instead. */
	boolean sendReq(SendMessageToWX.Req req);
}
