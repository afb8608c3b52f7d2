/*
 * Shows a screen whose web view, with JavaScript turned on, loads the page at the address that
 * SettingsManager.getAboutURL returns when the activity is created.
 */
package com.dalvotec.android.over40.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalvotec.android.over40.R;
import com.dalvotec.android.over40.data.SettingsManager;

public class AboutUsActivity extends Activity {

	WebView wvInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		
		wvInfo = (WebView) findViewById(R.id.wvInfo);
		wvInfo.getSettings().setJavaScriptEnabled(true);
		wvInfo.loadUrl(SettingsManager.getAboutURL());
	}

}
