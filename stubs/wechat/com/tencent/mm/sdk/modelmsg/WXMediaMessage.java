// Stand-in for the WeChat SDK, which no registry here serves: built into the app in place of the SDK's jar.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** A message to share: title, description, thumbnail and the shared web page. */
public class WXMediaMessage {
	public String title;
	public String description;
	/** The thumbnail as PNG bytes (null when none was set or it could not be encoded). */
	public byte[] thumbData;
	public Bitmap thumbImage;
	public WXWebpageObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(WXWebpageObject object) {
		this.mediaObject = object;
	}

	public final void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
		thumbData = null;
		if (bitmap == null) {
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			thumbData = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "WXMediaMessage{title=" + title + ", description=" + description
				+ ", webpageUrl=" + (mediaObject == null ? null : mediaObject.webpageUrl)
				+ ", thumb=" + (thumbData == null ? 0 : thumbData.length) + " bytes}";
	}
}
