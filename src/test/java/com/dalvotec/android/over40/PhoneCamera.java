package com.dalvotec.android.over40;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's part of the camera: each camera the app opens offers what a phone's does. The rear
 * one focuses and has a torch; the front one has a fixed focus and no flash; both zoom to 4x.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
	/** The camera the app opened last. */
	public static Camera last;

	@Implementation
	protected static Camera open(int cameraId) {
		Camera camera = ShadowCamera.open(cameraId);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		Camera.Parameters params = camera.getParameters();
		ShadowParameters shadow = Shadow.extract(params);
		shadow.initSupportedPreviewSizes();
		shadow.addSupportedPreviewSize(176, 144);
		shadow.addSupportedPreviewSize(320, 240);
		shadow.addSupportedPreviewSize(640, 480);
		shadow.addSupportedPreviewSize(1280, 720);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			shadow.setSupportedFocusModes("auto", "continuous-picture", "macro");
			shadow.setSupportedFlashModes("off", "auto", "on", "torch");
		} else {
			shadow.setSupportedFocusModes("fixed");
		}
		params.set("zoom-supported", "true");
		params.set("zoom-ratios", "100,150,200,250,300,350,400");
		params.set("max-zoom", "6");
		last = camera;
		return camera;
	}

	/** Turning the preview leaves the sensor mounted as it is. */
	@Implementation
	protected void setDisplayOrientation(int degrees) {
	}
}
