// Stand-in for the AdMob SDK's banner view: a plain view the layout can hold; no ad is fetched.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "loadAd");
	}

	public void stopLoading() {
		Log.i("AdView", "stopLoading");
	}
}
