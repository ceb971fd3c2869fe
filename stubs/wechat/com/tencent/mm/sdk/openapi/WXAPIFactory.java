// Stand-in for the WeChat SDK, which no registry here serves: built into the app in place of the SDK's jar.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** Makes the API object. sendReq delivers to no app: it keeps the request in lastRequest and logs it. */
public class WXAPIFactory {

	/** The last request sent through any IWXAPI made here, so a run can see what was shared. */
	public static volatile SendMessageToWX.Req lastRequest;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registeredId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredId = id;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastRequest = req;
				System.out.println("WeChat stand-in (app " + registeredId + "): sendReq " + req);
				return true;
			}
		};
	}
}
