/*
 * Shows an HTML message in a web view beside its thumbnail, with both sliding in from the right.
 * Callers set the static EXTRA_MESSAGE and EXTRA_THUMBNAIL before starting the activity, and the
 * instance fields copy them when it is created. The views are animated in when the window gains
 * focus and animated out on Back. Links other than the message's base URL open in a browser and
 * close the activity.
 */
package com.dalvotec.android.over40.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.dalvotec.android.over40.R;
import com.dalvotec.android.over40.data.iSupportWebServiceManager;

public class HtmlMessageActivity extends Activity {

	/**
	 * Static hand-off that the field initialisers below read once per instance, so it must be set
	 * before the activity is started.
	 */
	public static iSupportWebServiceManager.HtmlMessage EXTRA_MESSAGE = null;
	public static Bitmap EXTRA_THUMBNAIL = null;
	
	Bitmap _thumbnail = EXTRA_THUMBNAIL;
	iSupportWebServiceManager.HtmlMessage _message = EXTRA_MESSAGE;
	
	ImageView ivThumbnail;
	WebView wvContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message and thumbnail are gone when the process was killed while the app was away.
		if (_message == null || _thumbnail == null) {
			finish();
			return;
		}
		setContentView(R.layout.html_message);
		
		ivThumbnail = (ImageView)findViewById(R.id.ivMessageThumbnail);
		wvContent = (WebView)findViewById(R.id.wvMessageContent);
			
		ivThumbnail.setImageBitmap(_thumbnail);

		RelativeLayout.LayoutParams thumbnailParams = (RelativeLayout.LayoutParams) ivThumbnail.getLayoutParams();
		// The thumbnail's width is fixed to the bitmap's pixel width, and the web view below is
		// sized to the message's width and height.
		thumbnailParams.width = _thumbnail.getWidth();
		ivThumbnail.setLayoutParams(thumbnailParams);
		
		wvContent.loadDataWithBaseURL(_message.htmlBase, _message.htmlContent, "text/html", "UTF-8", null);
		wvContent.setWebViewClient(new OpenInBrowserClient());
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wvContent.getLayoutParams();
		params.width = _message.width;
		params.height = _message.height;
		wvContent.setLayoutParams(params);

		ivThumbnail.setVisibility(View.INVISIBLE);
		wvContent.setVisibility(View.INVISIBLE);
		
		FlurryAgent.logEvent("InfoViewDidDisplay");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FlurryAgent.logEvent("InfoViewDidClose");
	}
	
	public class OpenInBrowserClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			
			// Loading the base URL stays inside the web view; any other link goes to an
			// ACTION_VIEW intent and the activity closes.
			if (url.equals(EXTRA_MESSAGE.htmlBase)) {
				return false;
			}
			
			else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				finish();
				return true;
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					float width = ((View)ivThumbnail.getParent()).getWidth();
					float targetX = width - ivThumbnail.getWidth();
					// With a 480-pixel-wide parent, a 100-pixel thumbnail and its left edge at 20,
					// targetX is 380 and startDelta is 360. Both views therefore start 360 pixels
					// to the right and slide back to where they are laid out.
					float startDelta = targetX - ivThumbnail.getLeft();
					
					TranslateAnimation slideInAnimation = new TranslateAnimation(startDelta, 0, 0, 0);
					slideInAnimation.setDuration(500);
					ivThumbnail.startAnimation(slideInAnimation);
					wvContent.startAnimation(slideInAnimation);
					
					ivThumbnail.setVisibility(View.VISIBLE);
					wvContent.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		
		float width = ((View)ivThumbnail.getParent()).getWidth();
		float targetX = width - ivThumbnail.getWidth();
		float startDelta = targetX - ivThumbnail.getLeft();
		
		// Reverses the slide-in, moving the views from where they sit to startDelta pixels to the
		// right over 500 ms.
		TranslateAnimation slideOutAnimation = new TranslateAnimation(0, startDelta, 0, 0);
		slideOutAnimation.setDuration(500);
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ivThumbnail.setVisibility(View.INVISIBLE);
				wvContent.setVisibility(View.INVISIBLE);
				// Closing waits until the slide-out has ended, and then the normal Back handling
				// finishes the activity.
				HtmlMessageActivity.super.onBackPressed();
			}
		});
		
		ivThumbnail.startAnimation(slideOutAnimation);
		wvContent.startAnimation(slideOutAnimation);
	}
	
}
