/*
 * Sets up the process-wide managers when the app starts, then opens an analytics session with a
 * key read from the application's manifest metadata.
 */
package com.dalvotec.android.over40.application;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.dalvotec.android.over40.data.SettingsManager;
import com.dalvotec.android.over40.data.iSupportWebServiceManager;

public class Over40Application extends Application
{
	@Override
	public void onCreate() {
		super.onCreate();

		// The web-service manager must exist first, because SettingsManager.initializeManager
		// fetches it through getWebServiceManager and calls it at once.
		iSupportWebServiceManager.initializeManager(this);
		SettingsManager.initializeManager(this);
		try {
			String apiKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("flurry_key");
			FlurryAgent.onStartSession(getApplicationContext(), apiKey);
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e("Over40-Over40Application", "Error while getting flurry key: " + ex);
		}
	}
}
