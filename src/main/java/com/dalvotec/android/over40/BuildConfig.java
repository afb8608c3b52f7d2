package com.dalvotec.android.over40;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
