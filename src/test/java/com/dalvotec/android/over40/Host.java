package com.dalvotec.android.over40;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;

import com.dalvotec.android.over40.twitter.TwitterStub;
import com.dalvotec.android.over40.webservice.WebServiceStub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** The host's part: the device's cameras, the servers the app talks to, and the launcher. */
public final class Host {
	public static final File DATA = new File("stubs/webservice/data.json");
	public static WebServiceStub webService;
	public static TwitterStub twitter;

	/** Starts the servers once a run, before the app's classes read where they are. */
	public static synchronized void startServers() throws IOException {
		if (webService == null) {
			webService = new WebServiceStub(DATA);
			System.setProperty("over40.api_base", webService.getBaseUrl());
			twitter = new TwitterStub();
			twitter.configureTwitter4j();
		}
	}

	/**
	 * Serves the default data less the given keys ("message.shakes" is a key of the message); no
	 * products are switched on without "products".
	 */
	public static void serve(String... removedKeys) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Host.DATA.toPath()), "UTF-8"));
		for (String key : removedKeys) {
			String[] path = key.split("\\.");
			(path.length == 2 ? data.getJSONObject(path[0]) : data).remove(path[path.length - 1]);
		}
		if (!data.has("products")) data.put("products", new JSONArray());
		File dir = Files.createTempDirectory("data").toFile();
		Files.copy(new File(DATA.getParentFile(), "thumb.png").toPath(), new File(dir, "thumb.png").toPath());
		File file = new File(dir, "data.json");
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		Host.webService.load(file);
	}

	/** A rear camera with its sensor at 90 degrees and a front one at 270. */
	public static void giveCameras(boolean rear, boolean front) {
		ShadowCamera.clearCameraInfo();
		if (rear) addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		if (front) addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
	}

	private static void addCamera(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(Camera.getNumberOfCameras(), info);
	}

	/** Starts the app's launcher activity as a launcher app would. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		if (found.size() != 1) throw new IllegalStateException("Launcher activities: " + found.size());
		main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, main).setup().visible();
	}

	/** Lets the main looper and the app's threads run for a second. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Lets the main looper run until the condition holds, for at most ten seconds. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}
}
