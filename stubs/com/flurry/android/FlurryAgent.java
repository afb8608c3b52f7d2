// Stand-in for the Flurry analytics SDK: each call is written to the log, nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.i(TAG, "logEvent " + eventId + " " + parameters + (timed ? " timed" : ""));
	}

	public static void endTimedEvent(String eventId) {
		Log.i(TAG, "endTimedEvent " + eventId);
	}
}
