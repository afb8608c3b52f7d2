// Stand-in for the Facebook SDK's Graph API request: the photo upload is written to the log
// instead of being sent to Facebook.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

public class Request {
	public interface Callback {
	}

	private final Bitmap image;
	private Bundle parameters = new Bundle();

	private Request(Bitmap image) {
		this.image = image;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(image);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		Log.i("FacebookRequest", "upload photo " + (image == null ? "none" : image.getWidth() + "x" + image.getHeight())
				+ " caption: " + parameters.getString("caption"));
	}
}
