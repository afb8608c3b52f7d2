/*
 * Keeps the app's user settings in one private SharedPreferences file and exposes them as static
 * getters and setters. initializeManager must run before anything else here, since every accessor
 * reads the static preferences field it fills in. At startup it also asks the web-service manager
 * for server values. One is a product flag that can turn ads off. The other is a map whose
 * developer email, about-page base and share URL overwrite the stored ones. Ad changes made
 * through setAreAdsEnabled are pushed to registered listeners.
 */
package com.dalvotec.android.over40.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvotec.android.over40.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SettingsManager
{
	public static enum MagnifierOverlayType
	{
		Left, Right, Fullscreen;

		private static MagnifierOverlayType[] _types;

		/**
		 * Maps a stored ordinal back to a constant. Any negative value, such as the -1 written for
		 * a null type, yields null. The values array is built once and reused, and indexes past 2
		 * would throw ArrayIndexOutOfBoundsException.
		 */
		public static MagnifierOverlayType fromInt(int i) {
			if (i < 0) return null;
			if (_types == null) _types = values();
			return _types[i];
		}
	}

	private static final String PREFERENCES_FILE_NAME = SettingsManager.class.getName();

	private static final String DEVELOPER_NEWS_KEY = "DEVELOPER_NEWS_KEY";
	private static final String FLASHLIGHT_DURATION_KEY = "AUTO_OFF_SECONDS_KEY";
	private static final String MAGNIFIER_OVERLAY_KEY = "MAGNIFIER_OVERLAY_KEY";
	private static final String CAMERA_ZOOM_LEVEL_KEY = "CAMERA_ZOOM_LEVEL_KEY";
	private static final String CAMERA_DEFAULT_REAR_KEY = "CAMERA_DEFAULT_REAR_KEY";
	private static final String STARTUP_CHECK_TIME_KEY = "STARTUP_CHECK_TIME_KEY";

	/**
	 * The stored boolean is true when the user has turned ads off; setAreAdsEnabled writes the
	 * inverse of its argument.
	 */
	private static final String ADS_ARE_DISABLED_KEY = "ADS_ARE_ENABLED_KEY";
	private static final String DEVELOPER_EMAIL_KEY = "DEVELOPER_EMAIL_KEY";
	private static final String ABOUT_US_URL_KEY = "ABOUT_US_URL_KEY";
	private static final String MARKET_URL_KEY = "MARKET_URL";
	private static final String ENABLE_TWO_FINGER_GESTURE = "ENABLE_TWO_FINGER_GESTURE";
	

	private static Context _applicationContext;

	private static SharedPreferences preferences;

	/**
	 * Listeners are kept for the process lifetime with no removal method, and a listener
	 * registered twice is notified once per registration.
	 */
	private static List<OnAdsChangedListener> _adListeners = new LinkedList<OnAdsChangedListener>();
	/**
	 * Written from the disable_ads product check's callback, so it stays false until that request
	 * finishes.
	 */
	private static boolean _adsDisabledOnServer = false;

	public static interface OnAdsChangedListener
	{
		public void onAdsChanged(boolean adsEnabled);
	}

	public static void addOnAdsChangedListener(OnAdsChangedListener listener) {
		_adListeners.add(listener);
	}

	public static String getAboutURL() {
		// Falls back to the bundled asset page until a server-supplied URL has been stored.
		return preferences.getString(ABOUT_US_URL_KEY, null) == null ? "file:///android_asset/info.html" : preferences
				.getString(ABOUT_US_URL_KEY, null);
	}

	public static boolean getAllowDeveloperNews() {
		return preferences.getBoolean(DEVELOPER_NEWS_KEY, true);
	}

	public static boolean getAreAdsEnabled() {
		// "_adsDisabledOnServer" is set on startup when the server reports the "disable_ads" product as enabled.
		// Ads are shown only if they aren't disabled on the server, this isn't the "plus" package and the user hasn't disabled them.
		return !_adsDisabledOnServer && !_applicationContext.getPackageName().contains("plus") && !preferences.getBoolean(ADS_ARE_DISABLED_KEY, false);
	}

	public static float getCameraZoomLevel() {
		return preferences.getFloat(CAMERA_ZOOM_LEVEL_KEY, 1.0f);
	}

	public static String getDeveloperEmail() {
		return preferences.getString(DEVELOPER_EMAIL_KEY, _applicationContext.getResources().getString(R.string.settings_feedback_email));
	}

	public static long getLastStartupCheckTime() {
		return preferences.getLong(STARTUP_CHECK_TIME_KEY, 0L);
	}

	public static MagnifierOverlayType getMagnifierOverlayType() {
		// With nothing stored the default ordinal is 2, which fromInt turns back into Fullscreen.
		return MagnifierOverlayType.fromInt(preferences.getInt(MAGNIFIER_OVERLAY_KEY, MagnifierOverlayType.Fullscreen.ordinal()));
	}

	public static String getMarketplaceUrl() {
		return preferences.getString(MARKET_URL_KEY, _applicationContext.getResources().getString(R.string.share_url));
	}

	public static int getTorchDuration() {
		return preferences.getInt(FLASHLIGHT_DURATION_KEY, 60);
	}

	public static void initializeManager(Context ctx) {
		// Using the application context means the static field never refers to a shorter-lived
		// context such as an activity.
		_applicationContext = ctx.getApplicationContext();
		preferences = _applicationContext.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

		// Sync up any properties from the server that should override local ones.
		iSupportWebServiceManager.getWebServiceManager().isProductEnabled("disable_ads").onComplete(
				new iSupportWebServiceManager.iSupportAsyncResult.ResultListener<Boolean>()
				{
					@Override
					public void resultsFetched(Boolean results) {
						// isProductEnabled's setResults call passes a non-null Boolean that is
						// true only when the server answered YES.
						_adsDisabledOnServer = results;
					}
				});

		// Fetch any preferences that are set on the server, and override ours if they exist.
		iSupportWebServiceManager.getWebServiceManager().getUserPreferences().onComplete(
				new iSupportWebServiceManager.iSupportAsyncResult.ResultListener<Map<String, String>>()
				{
					@Override
					public void resultsFetched(Map<String, String> results) {
						// The map is null when the request failed or returned 404, in which case
						// the stored values stay as they are.
						if (results != null) {
							if (results.containsKey("developer_email")) {
								setDeveloperEmail(results.get("developer_email"));
							}
							// The server value is used as a base, and the fixed path
							// /info/?app=over40 is appended to it before storing.
							if (results.containsKey("http://foriphone.org")) {
								setAboutURL(results.get("http://foriphone.org") + "/info/?app=over40");
							}
							if (results.containsKey("share_url")) {
								setMarketplaceUrl(results.get("share_url"));
							}
						}
					}
				});
	}

	public static boolean isRearCameraDefault() {
		return preferences.getBoolean(CAMERA_DEFAULT_REAR_KEY, true);
	}
	
	public static boolean isTwoFingerGestureEnabled() {
		return preferences.getBoolean(ENABLE_TWO_FINGER_GESTURE, true);
	}

	public static void setAboutURL(String url) {
		preferences.edit().putString(ABOUT_US_URL_KEY, url).commit();
	}

	public static void setAllowDeveloperNews(boolean allow) {
		preferences.edit().putBoolean(DEVELOPER_NEWS_KEY, allow).commit();
	}

	/**
	 * Listeners get the requested value at once, even though getAreAdsEnabled can still return
	 * false because of the server flag or a plus package name.
	 */
	public static void setAreAdsEnabled(boolean enabled) {
		preferences.edit().putBoolean(ADS_ARE_DISABLED_KEY, !enabled).commit();
		for (OnAdsChangedListener listener : _adListeners) {
			listener.onAdsChanged(enabled);
		}
	}

	public static void setCameraZoomLevel(double currentZoomLevel) {
		// The zoom is narrowed to float for storage, so precision beyond float is lost.
		preferences.edit().putFloat(CAMERA_ZOOM_LEVEL_KEY, (float)currentZoomLevel).commit();
	}

	public static void setDeveloperEmail(String email) {
		preferences.edit().putString(DEVELOPER_EMAIL_KEY, email).commit();
	}

	public static void setLastStartupCheckTime(long newTime) {
		preferences.edit().putLong(STARTUP_CHECK_TIME_KEY, newTime).commit();
	}

	public static void setMagnifierOverlayType(MagnifierOverlayType type) {
		// A null type is stored as -1 so getMagnifierOverlayType later returns null instead of the
		// Fullscreen default.
		preferences.edit().putInt(MAGNIFIER_OVERLAY_KEY, type == null ? -1 : type.ordinal()).commit();
	}

	public static void setMarketplaceUrl(String url) {
		preferences.edit().putString(MARKET_URL_KEY, url).commit();
	}

	public static void setRearCameraDefault(boolean value) {
		preferences.edit().putBoolean(CAMERA_DEFAULT_REAR_KEY, value).commit();
	}

	public static void setTorchDuration(int newDuration) {
		preferences.edit().putInt(FLASHLIGHT_DURATION_KEY, newDuration).commit();
	}

	public static void setTwoFingerGestureEnabled(boolean value) {
		preferences.edit().putBoolean(ENABLE_TWO_FINGER_GESTURE, value).commit();
	}

}
