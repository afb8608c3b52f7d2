/*
 * Launches the main screen after starting the servers and giving cameras, waits for the message
 * thumbnail to show, then prints the stored device GUID, settings values, the screen's class, the
 * zoom text and a tree of the visible views. It asserts nothing, including whether the thumbnail
 * ever showed; the printed lines are its only result.
 */
package com.dalvotec.android.over40;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotec.android.over40.data.SettingsManager;
import com.dalvotec.android.over40.data.iSupportWebServiceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in Robolectric, its host, and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@BeforeClass
	public static void servers() throws Exception {
		Host.startServers();
	}

	@Test
	public void start() throws Exception {
		Host.giveCameras(true, true);
		Activity main = Host.launch().get();
		Host.idleUntil(() -> main.findViewById(R.id.ivMessageThumbnail).getVisibility() == View.VISIBLE);
		// The preferences file is named after the web service manager's class, the same place
		// WebServiceTest reads the GUID from.
		System.out.println("Device GUID: " + main.getSharedPreferences(iSupportWebServiceManager.class.getName(), 0)
				.getString("device_guid", null));
		System.out.println("Ads shown: " + SettingsManager.getAreAdsEnabled());
		System.out.println("Developer email: " + SettingsManager.getDeveloperEmail());
		System.out.println("About page: " + SettingsManager.getAboutURL());
		System.out.println("Screen: " + main.getClass().getSimpleName());
		System.out.println("Zoom: " + ((TextView) main.findViewById(R.id.tvZoomLevel)).getText());
		print(main.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// Only ids whose top byte is 0x7f, such as 0x7f0a0012 >>> 24 = 0x7f, belong to the app's
		// own resources and get their entry name; framework and generated ids print with no name.
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + name
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) {
			// Each level down adds two spaces of indent.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
