/*
 * Shadows Settings.Secure.getString so that ANDROID_ID reads as the fixed value below when no
 * value is stored. Other names, and any value already stored, pass through unchanged.
 */
package com.dalvotec.android.over40;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/** The device's part of its settings: like every phone, it has an ANDROID_ID. */
@Implements(Settings.Secure.class)
public class PhoneSettings extends ShadowSettings.ShadowSecure {
	public static final String ANDROID_ID = "a1b2c3d4e5f60718";

	@Implementation
	protected static String getString(ContentResolver resolver, String name) {
		String value = ShadowSettings.ShadowSecure.getString(resolver, name);
		return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
	}
}
