// Stand-in for the WeChat SDK, which no registry here serves: built into the app in place of the SDK's jar.
package com.tencent.mm.sdk.modelmsg;

/** Sending a message to a chat or to the timeline. */
public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {
		/** To a single chat. */
		public static final int WXSceneSession = 0;
		/** To the timeline (moments). */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		@Override
		public String toString() {
			return "SendMessageToWX.Req{transaction=" + transaction + ", scene="
					+ (scene == WXSceneTimeline ? "timeline" : scene == WXSceneSession ? "session" : String.valueOf(scene))
					+ ", message=" + message + "}";
		}
	}
}
