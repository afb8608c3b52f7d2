/*
 * Base screen of a camera magnifier that subclasses complete by supplying a layout id and the
 * camera hooks: camera and torch availability, zoom range, and reactions to camera, torch and zoom
 * changes. onResume drives updateCameraDisplay, which picks the rear or front camera, lays out the
 * controls, resets the torch and restores the saved zoom; onPause persists zoom and camera choice
 * back to SettingsManager. User input from the seek bar, volume keys, torch touches and button
 * clicks funnels into updateZoomLevel, turnOnTorchFor/turnOffTorch or activity launches.
 * Background threads (torch countdown, thumbnail download) hand results back through Handlers, and
 * fields such as rearFacing, currentZoomLevel and torchThread are shared across these paths.
 */
package com.dalvotec.android.over40.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dalvotec.android.over40.R;
import com.dalvotec.android.over40.data.SettingsManager;
import com.dalvotec.android.over40.data.iSupportWebServiceManager;
import com.dalvotec.android.over40.data.iSupportWebServiceManager.HtmlMessage;
import com.dalvotec.android.over40.data.iSupportWebServiceManager.iSupportAsyncResult.ResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public abstract class MainActivityAnyAPI extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Receives the snapshot a subclass produces in onSaveToPhotoRoll; onClick uses it both to open
	 * the save screen and to write a JPEG for sharing.
	 */
	public interface OnSaveToCameraRollCallback {
		public void bitmapSaved(Bitmap cameraSnapshot);
	}
	
	// Subclasses need to provide these views.
	protected SeekBar 		sbZoomLevel;
	protected TextView 		tvZoomDisplay;
	protected ImageView 	ivSaveToPhotos;
	protected ImageView 	ivSettings;
	protected ImageView 	ivTorch;
	protected ImageView 	ivMagnifier;
	protected TextView 		tvTorchDuration;
	protected RelativeLayout rlTorch;
	protected ImageView 	ivVanityOverlay;
	protected ImageView 	ivMagnifierOverlayLeft;
	protected ImageView 	ivMagnifierOverlayRight;
	protected ImageView 	ivMessageThumbnail;
	protected LinearLayout 	lvButtonContainer;
	protected AdView 		amAdDisplay;
	protected Button 		btnToggleAds;
	protected Button 		btnDisableAds;
	protected Button 		btnFacebook;
	protected Button 		btnTwitter;
	protected View 			cameraPreviewContainer;
	
	/**
	 * Subclasses must assign this before calling super.onCreate, since onCreate passes it straight
	 * to setContentView and -1 is not a layout resource.
	 */
	protected int layoutId = -1;	
	
	/**
	 * Null until updateCameraDisplay picks a camera; it also stays null when the device has no
	 * camera, which is why onPause checks it before persisting.
	 */
	private Boolean rearFacing = null;

	/**
	 * Kept within [1, maxZoomLevel()] by updateZoomLevel, the only place that assigns it here.
	 */
	protected float currentZoomLevel = 1.0f;
	
	/**
	 * Countdown thread for a timed torch; non-null only while a countdown runs, and turnOffTorch
	 * interrupts and clears it.
	 */
	private Thread torchThread;
	
	/**
	 * Camera direction at the end of the previous updateCameraDisplay, compared against rearFacing
	 * to decide whether to play the flip animation.
	 */
	private Boolean prevRearFacing = null;
	
	/**
	 * Whether or not we're listening for changes to the AreAdsEnabled preference.
	 */
	private boolean _listeningForAdUpdates = false;
	
	/**
	 * Whether or not the zoom, save to photos, settings, etc. controls are hidden
	 * (i.e. 2-finger gesture enabled)
	 */
	protected boolean controlsHidden = false;
	
	/**
	 * Called when the activity is first created.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        // Every view lookup below depends on this layout; a layout lacking any of these ids leaves
        // the field null, and only btnToggleAds is null-checked, so it alone may be omitted.
        setContentView(layoutId);
        
        sbZoomLevel = (SeekBar)findViewById(R.id.sbZoomLevel);
        tvZoomDisplay = (TextView)findViewById(R.id.tvZoomLevel);        
        ivSaveToPhotos = (ImageView)findViewById(R.id.ivSaveToPhotos);
        ivSettings = (ImageView)findViewById(R.id.ivSettings);
        ivTorch = (ImageView) findViewById(R.id.ivFlashlight);        
        ivMagnifier = (ImageView)findViewById(R.id.ivMagnifier);
        tvTorchDuration = (TextView) findViewById(R.id.tvFlashlightRemainingDuration);
        rlTorch = (RelativeLayout)findViewById(R.id.rlTorch);
        ivVanityOverlay = (ImageView) findViewById(R.id.ivVanityOverlay);
        ivMagnifierOverlayLeft = (ImageView)findViewById(R.id.ivMagnifierOverlayLeft);
        ivMagnifierOverlayRight = (ImageView)findViewById(R.id.ivMagnifierOverlayRight);
        ivMessageThumbnail = (ImageView)findViewById(R.id.ivMessageThumbnail);
        lvButtonContainer = (LinearLayout)findViewById(R.id.lvButtonContainer);
        amAdDisplay = (AdView)findViewById(R.id.amAdDisplay);
        btnToggleAds = (Button)findViewById(R.id.btnToggleAds);
        btnDisableAds = (Button)findViewById(R.id.btnDisableAds);
        btnFacebook = (Button)findViewById(R.id.btnFacebookShare);
        btnTwitter = (Button)findViewById(R.id.btnTwitterShare);
        cameraPreviewContainer = findViewById(R.id.cameraPreviewContainer);
        
        sbZoomLevel.setOnSeekBarChangeListener(this);
        ivSaveToPhotos.setOnClickListener(this);
        ivSettings.setOnClickListener(this);
        ivMagnifier.setOnClickListener(this);
        // The torch reacts to raw touches rather than clicks so that it can light on press and, in
        // hold mode, go off on release.
        ivTorch.setOnTouchListener(this);

        // Clickable views consume ACTION_DOWN in their own touch handling, so the later ACTION_UP
        // still reaches onTouch even though onTouch returns false; hold-to-light mode depends on
        // that.
        ivTorch.setClickable(true);
        
        if (btnToggleAds != null)
        	btnToggleAds.setOnClickListener(this);
        btnDisableAds.setOnClickListener(this);
        
        btnFacebook.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The only menu entry opens settings, so onOptionsItemSelected ignores which item was
    	// chosen.
    	menu.add(R.string.settings);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	onClick(ivSettings);
    	return true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
 
    	// May call finish() when there is no camera; the remaining steps still run on the
    	// finishing activity.
    	updateCameraDisplay();
    	
    	updateAdsDisplay();

        HashMap<String, String> parameters = new HashMap<String, String>();
        // Falls back to the Fullscreen name when no overlay type is stored, so the logged
        // parameter is never the string "null".
        parameters.put("Background", SettingsManager.getMagnifierOverlayType() == null ? SettingsManager.MagnifierOverlayType.Fullscreen.toString() : SettingsManager.getMagnifierOverlayType().toString());
        FlurryAgent.logEvent("Main Event", parameters, true); // 'true' indicates that the event requires timing

    	updateDialog();
    }   

	@Override
	protected void onPause() {
        super.onPause();
        
        FlurryAgent.endTimedEvent("Main Event");
        
        // Saving here lets updateCameraDisplay restore the same zoom on the next resume.
        SettingsManager.setCameraZoomLevel(currentZoomLevel);
        
        // No camera was chosen when the device has none.
        if (rearFacing != null)
        	SettingsManager.setRearCameraDefault(rearFacing);
	}
	
	protected void updateCameraDisplay() {
        // With neither camera present, the no-camera screen replaces this one and nothing else is
        // set up.
        if (!isRearFacingCameraAvailable() && !isFrontFacingCameraAvailable()) {
			Intent noCameraIntent = new Intent(this, NoCameraActivity.class);
			startActivity(noCameraIntent);
			
			finish();
			return;
        }
        
        // On first display both cameras mean the stored preference wins; a single camera forces
        // that one, e.g. a front-only device gets rearFacing = false.
        if (rearFacing == null) {
        	// No camera has been chosen yet.
        	if (isRearFacingCameraAvailable() && isFrontFacingCameraAvailable()) {
        		// User's default is whatever they've selected; use it by default.
        		rearFacing = SettingsManager.isRearCameraDefault();
        	} else {
        		// User only has one camera, so default to that one.
        		rearFacing = isRearFacingCameraAvailable();
        	}
        } else {        	
        	// Runs only on later passes, when onClick has switched cameras, so the first display
        	// after creation is not animated.
        	if (prevRearFacing != rearFacing) {
            	flipAnimation();
            }
        }
        
        onCameraChanged(rearFacing);
        
        // Pixels per dp: densityDpi over the 160 dpi baseline, e.g. a 320 dpi screen gives 2.0, so
        // the 66 dp icon width becomes 132 px.
        float dpConversion = (float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        
        // With a single camera the button shows that camera's mode (mirror for front, magnifier
        // for rear); with both it shows the flip icon, and the zoom label's padding and color
        // change to match.
        if (!isRearFacingCameraAvailable() || !isFrontFacingCameraAvailable()) {
        	if (!rearFacing) {
        		ivMagnifier.setImageResource(R.drawable.mirror);
        		ivMagnifier.setMaxWidth(Math.round(66*dpConversion));
        		tvZoomDisplay.setPadding(0, 0, Math.round(6*dpConversion), Math.round(20*dpConversion));
        		tvZoomDisplay.setTextColor(Color.BLACK);
        	} else {
        		ivMagnifier.setImageResource(R.drawable.magnifier);
        		ivMagnifier.setMaxWidth(Math.round(66*dpConversion));
        		tvZoomDisplay.setPadding(Math.round(8*dpConversion), 0, 0, Math.round(20*dpConversion));
        		tvZoomDisplay.setTextColor(Color.WHITE);
        	}
        } else {
        	ivMagnifier.setImageResource(R.drawable.camera_flip);
        	ivMagnifier.setMaxWidth(Math.round(66*dpConversion));
        	tvZoomDisplay.setPadding(0, 0, 0, Math.round(50*dpConversion));
    		tvZoomDisplay.setTextColor(Color.WHITE);
        }
        
		// Without zoom the seek bar and label are removed and the button bar is re-anchored above
		// the ad view, otherwise above the seek bar.
		if (!isZoomAvailable()) {
			sbZoomLevel.setVisibility(View.GONE);
			tvZoomDisplay.setVisibility(View.GONE);
		 
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lvButtonContainer.getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, amAdDisplay.getId());
			lvButtonContainer.setLayoutParams(params);
		} else {
			sbZoomLevel.setVisibility(View.VISIBLE);
			tvZoomDisplay.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lvButtonContainer.getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, sbZoomLevel.getId());
			lvButtonContainer.setLayoutParams(params);
		}

		// The torch row is hidden only for a rear camera without a torch; the front camera always
		// shows it because its "torch" is the vanity overlay.
		if (!isTorchAvailable() && rearFacing) {
			rlTorch.setVisibility(View.GONE);
		} else {
			rlTorch.setVisibility(View.VISIBLE);
			turnOffTorch(); // Reset the torch, e.g. after switching cameras.
		}
		
		// Passing false also moves the seek bar to the restored level, and onZoomChanged then
		// applies the clamped value to the camera.
		updateZoomLevel(SettingsManager.getCameraZoomLevel(), false);
		onZoomChanged(currentZoomLevel);
		
		updateMagnifierType(SettingsManager.getMagnifierOverlayType());
		
		// When the two-finger gesture is off the controls must never stay hidden, so any earlier
		// hiding is undone.
		if (!SettingsManager.isTwoFingerGestureEnabled())
			showControls();
		
		prevRearFacing = rearFacing;
	}
	
    /**
     * Both side overlays are hidden first, so at most one is visible; Fullscreen or null leaves
     * both hidden.
     */
    private void updateMagnifierType(SettingsManager.MagnifierOverlayType magnifierOverlayType) {
		ivMagnifierOverlayLeft.setVisibility(View.GONE);
    	ivMagnifierOverlayRight.setVisibility(View.GONE);
    	
		if (magnifierOverlayType == SettingsManager.MagnifierOverlayType.Left)
			ivMagnifierOverlayLeft.setVisibility(View.VISIBLE);
		if (magnifierOverlayType == SettingsManager.MagnifierOverlayType.Right)
			ivMagnifierOverlayRight.setVisibility(View.VISIBLE);
	}
    
    /**
     * Show/hide the ad display as necessary.
     */
    private void updateAdsDisplay() {
    	// The flag ensures the ads listener is registered once per activity instance even though
    	// this runs on every resume.
    	if (!_listeningForAdUpdates) {
    		_listeningForAdUpdates = true;
    		SettingsManager.addOnAdsChangedListener(new SettingsManager.OnAdsChangedListener() {
				
				@Override
				public void onAdsChanged(boolean adsEnabled) {
					if (adsEnabled)
						showAds();
					else
						hideAds();
				}			
			});
    	}
    	
    	// Applies the current setting immediately; the listener only covers later changes.
    	if (SettingsManager.getAreAdsEnabled())
    		showAds();
    	else
    		hideAds();
    }
    
    /**
     * Hooks each subclass implements to describe and drive its camera;
     * isFrontFacingCameraAvailable, isRearFacingCameraAvailable, isZoomAvailable and maxZoomLevel
     * are consulted repeatedly during layout and input handling.
     */
    protected abstract boolean isTorchAvailable();
    protected abstract boolean isFrontFacingCameraAvailable();
    protected abstract boolean isRearFacingCameraAvailable();
    protected abstract boolean isZoomAvailable();
	protected abstract float maxZoomLevel();
    protected abstract void onCameraChanged(boolean isRearFacing);
    protected abstract void onTorchChanged(boolean isOn);
    protected abstract void onZoomChanged(float newZoomLevel);
    protected abstract void onSaveToPhotoRoll(OnSaveToCameraRollCallback callback);
    
    private void showAds() {
		// Update the ad views through a handler on the current looper.
		Handler mainHandler = new Handler();
		mainHandler.post(new Runnable() {
			public void run() {
	        	amAdDisplay.setVisibility(View.VISIBLE);
	        	btnDisableAds.setVisibility(View.VISIBLE);
	            // Restores the natural height that hideAds collapsed to zero.
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)amAdDisplay.getLayoutParams();
	            params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
	            amAdDisplay.setLayoutParams(params);
	            AdRequest adRequest = new AdRequest();
	            amAdDisplay.loadAd(adRequest);
			}
		});
    }

    private void hideAds() {
    	// Update the ad views through a handler on the current looper.
        Handler mainHandler = new Handler();
        mainHandler.post(new Runnable() {
			public void run() {
                amAdDisplay.setVisibility(View.INVISIBLE);
                btnDisableAds.setVisibility(View.GONE);
                // Collapse the ad view so it takes up no space.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)amAdDisplay.getLayoutParams();
                params.height = 0;
                amAdDisplay.setLayoutParams(params);
                amAdDisplay.stopLoading();
			}
		});
    }
    
    /**
     * Negotiates fetching and displaying messages from the developer.
     */
    private void updateDialog() {
        // First check the settings to see if they want to receive these at all.
        if (! SettingsManager.getAllowDeveloperNews())
        {
            // The image is cleared as well as hidden, releasing any earlier thumbnail bitmap.
            ivMessageThumbnail.setVisibility(View.GONE);
            ivMessageThumbnail.setImageDrawable(null);
        } else {
            // Try to fetch the startup message and show its thumbnail.
            iSupportWebServiceManager.getWebServiceManager().getStartupMessage().onComplete(new ResultListener<HtmlMessage>() {
				@Override
            	public void resultsFetched(final HtmlMessage results)
            	{
            		// A null result means no message; nothing is shown and the thumbnail keeps
            		// whatever state it had.
            		if (results != null) {
            			// Created on the thread delivering the result so the UI update below is
            			// posted back to that thread's looper.
            			final Handler handler = new Handler();
            	        
            	        // The thumbnail is fetched on a separate thread because Android disallows
            	        // network access on the main thread.
            	        new Thread(new Runnable() {
							@Override
							public void run() {
								Bitmap bmp = null;
								// On an IOException bmp stays null and the thumbnail view is still
								// shown and made clickable, just without an image.
								try {
			            			InputStream thumbnailStream = new URL(results.thumbnailImageUrl).openStream();
			            			bmp = BitmapFactory.decodeStream(thumbnailStream);
			            			thumbnailStream.close();
			            		} catch (IOException ex) {
			            			Log.e("Over40-MainActivityAnyAPI", "Failed to download thumbnail! " + ex);
			            		}
								final Bitmap thumbnail = bmp;
								
								handler.post(new Runnable() {
		            				public void run() {
		            					ivMessageThumbnail.setImageBitmap(thumbnail);
		            					ivMessageThumbnail.setVisibility(View.VISIBLE);
		            					
		            					if (results.shakes) {

		            						// Over each 6000 ms cycle only the first quarter (1.5
		            						// s) moves the thumbnail; the remaining 4.5 s leave it
		            						// at rest, repeating forever.
		            						Animation shakeAnimation = 
		            								new Animation() {
		            								    
		            										float max;
		            								    
		            										{
		            											this.setDuration(6000);
		            											this.setRepeatCount(Animation.INFINITE);
		            											this.setFillAfter(false);	
		            								        
		            											max = 10;
		            										}
		            								    
		            										@Override
		            										protected void applyTransformation(float interpolatedTime, Transformation t) {
		            											super.applyTransformation(interpolatedTime, t);
		            								        
		            											// Resets the translation each frame so the resting
		            											// part of the cycle draws the view in place.
		            											t.getMatrix().setTranslate(0, 0);
		            								    
		            											if (interpolatedTime <= .25) {
		            												// Multiply by 4 so we can work with [0,1] intervals instead of [0,.25].
		            												interpolatedTime*=4;
		            										        
		            												float timeModifier;
		            												if (interpolatedTime > .5) {
		            													// Falls from 1 at .5 to 0 at 1.
		            													timeModifier = (1 - (interpolatedTime - .5f) * 2);
		            												} else {
		            													// Rises from 0 at 0 to 1 at .5.
		            													timeModifier = interpolatedTime * 2;
		            												}
		            										        
		            												// Mirror the movement once the modifier passes .5.
		            												if (timeModifier > .5) {
		            													// Traced values with max 10: scaled time .25 gives
		            													// modifier .5 and x = -5; .4 gives .8, becomes -.3,
		            													// so x = 3; .5 gives 1, becomes -.5, so x = 5; 1
		            													// gives 0, so x = 0.
		            													timeModifier = .5f - timeModifier;
		            												}
		            										        
		            												float translateX = -(max*timeModifier);
		            												float translateY = 0;
		            										        
		            												t.getMatrix().setTranslate(translateX, translateY);
		            											}
		            										}								    
		            									};
		            	
		            							ivMessageThumbnail.startAnimation(shakeAnimation);
		            						}
		            	
		            						ivMessageThumbnail.setOnClickListener(new View.OnClickListener() {
		            							@Override
		            							public void onClick(View v) {
		            								ivMessageThumbnail.setVisibility(View.GONE);
		            								ivMessageThumbnail.setImageBitmap(null);
		            								ivMessageThumbnail.clearAnimation();
		            	
		            								Intent intent = new Intent(MainActivityAnyAPI.this, HtmlMessageActivity.class);
		            								// The message and bitmap travel through static
		            								// fields on HtmlMessageActivity instead of intent
		            								// extras.
		            								HtmlMessageActivity.EXTRA_MESSAGE = results;
		            								HtmlMessageActivity.EXTRA_THUMBNAIL = thumbnail;
		            								startActivity(intent);
		            							}
		            						});
		            				}
		            	        });
							}
        	            }).start();
            		}
            	}
            });
        }
    }   
    
    /**
     * rearFacing must already be set; for a rear camera the subclass switches the real torch, for
     * a front camera the vanity overlay is shown instead.
     */
    private void turnOnTorchFor(final int seconds) {
        ivTorch.setSelected(true);

        if (rearFacing)
        	onTorchChanged(true);
        else
        	ivVanityOverlay.setVisibility(View.VISIBLE);
        
        // Zero means hold-to-light (onTouch switches off on release) and Integer.MAX_VALUE means
        // stay on; neither gets a countdown.
        if (seconds == Integer.MAX_VALUE || seconds == 0)
        	return;
        
        tvTorchDuration.setVisibility(View.VISIBLE);
        tvTorchDuration.setText(Integer.toString(seconds));
       
        // Bound to the calling UI thread so the countdown thread can update the label and switch
        // off there.
        final Handler handler = new Handler();
        
        torchThread = new Thread(new Runnable() {
            @Override
            public void run() {
            	int counter = seconds;
                // Posts one update per second; e.g. seconds = 3 posts 2, 1 and 0, and the 0 post
                // turns the torch off.
                while(counter-- > 0) {
                    try {
                    	Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    	break;
                    }
                    final int remaining = counter;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        	
                        	tvTorchDuration.setText(Integer.toString(remaining));	
                        	if (remaining == 0) {                  	
                                turnOffTorch();
                            }
                        }
                    });
                }
            }
        });
        
        torchThread.start();
    }
    
    private void turnOffTorch() {   	
        // Stops a pending countdown first so a stale post cannot switch the torch off after it has
        // been turned on again.
        if (torchThread != null) {    	
        	torchThread.interrupt();
        	torchThread = null;
        }
        
        ivTorch.setSelected(false);
        tvTorchDuration.setVisibility(View.GONE);
        
        // Uses the current rearFacing, which is why updateCameraDisplay calls this after switching
        // cameras.
        if (rearFacing)
        	onTorchChanged(false);
        else 
        	ivVanityOverlay.setVisibility(View.GONE);
    }
    
    /**
     * The selected state of the torch icon doubles as the on/off state; turnOnTorchFor and
     * turnOffTorch keep them in step.
     */
    private boolean isTorchOn() {
    	return ivTorch.isSelected();
    }

	/**
	 * Slides out and hides the controls (bottom button bar and zoom level).
	 */
	protected void hideControls() {
		if (!controlsHidden) {
			// The same animation instance is started on both views so they slide together.
			final View[] controlsToHide = new View[]{lvButtonContainer, sbZoomLevel};
			
			// Slide out the button bar.
			TranslateAnimation animation = new TranslateAnimation( 
					Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -getWindow().getDecorView().getWidth(),
				    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			// Keeps the views at the off-screen end position until onAnimationEnd marks them
			// invisible.
			animation.setFillAfter(true);
			animation.setDuration(250);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) { }
				
				@Override
				public void onAnimationRepeat(Animation animation) { }
				
				@Override
				public void onAnimationEnd(Animation animation) {
					for (View controlToHide : controlsToHide) {
						controlToHide.setVisibility(View.INVISIBLE);
					}
				}
			});
			
			for (View controlToHide : controlsToHide) {
				controlToHide.startAnimation(animation);
			}
	
			// Set immediately rather than at animation end, so a second call during the slide does
			// nothing.
			controlsHidden = true;
		}
	}
	
	protected void showControls() {
		// Only acts after a hideControls, so calling it when controls are visible leaves them
		// untouched.
		if (controlsHidden) {		
			final View[] controlsToShow = new View[]{lvButtonContainer, sbZoomLevel};
			
			// Slide in the button bar.
			TranslateAnimation animation = new TranslateAnimation( 
					Animation.ABSOLUTE, -getWindow().getDecorView().getWidth(), Animation.ABSOLUTE, 0f,
				    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			animation.setFillAfter(true);
			animation.setDuration(250);
			
			for (View controlToShow : controlsToShow) {
				// Visibility must be restored before the slide, because hideControls left the
				// views invisible.
				controlToShow.setVisibility(View.VISIBLE);
				controlToShow.startAnimation(animation);
			}
			
			controlsHidden = false;
		}
	}

	/**
	 * Returns whether the controls are currently hidden.
	 */
	protected boolean controlsHidden() {
		return controlsHidden;
	}
	
	@SuppressLint("NewApi")
	protected void flipAnimation() {
		// The view animation API needs API 13 or later; older devices switch cameras with no
		// animation.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			
			// First half-turn of 90 degrees, after which the view is edge-on and the switch is
			// unseen.
			cameraPreviewContainer.animate().rotationYBy(90).setDuration(250).setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(android.animation.Animator animation) {
				
				}
				
				@Override
				public void onAnimationRepeat(android.animation.Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(android.animation.Animator animation) {
					// Mirroring horizontally at the edge-on moment, then turning another 90
					// degrees, completes a 180-degree flip that does not end up showing the view
					// reversed.
					cameraPreviewContainer.setScaleX(cameraPreviewContainer.getScaleX() * -1);
					// The listener is cleared so the second half does not trigger this callback
					// again.
					cameraPreviewContainer.animate().rotationYBy(90).setDuration(250).setListener(null);
				}
				
				@Override
				public void onAnimationCancel(android.animation.Animator animation) {
					
				}
			});
			
		}
	}
	
	@Override
	public void onClick(final View v) {
		// Each check below is independent, so exactly one branch matches a given view.
		if (v == ivSaveToPhotos) {
			final Intent photoSaveIntent = new Intent(this, ImageSaveActivity.class);
			
			// Stays disabled until the subclass delivers the bitmap, so the save button is off
			// while a snapshot is pending.
			ivSaveToPhotos.setEnabled(false); // Prevent multiple clicks
			
			onSaveToPhotoRoll(new OnSaveToCameraRollCallback() {
				
				@Override
				public void bitmapSaved(Bitmap bitmap) {
					// The bitmap reaches ImageSaveActivity through a static field rather than the
					// intent.
					ImageSaveActivity.IMAGE_DATA_EXTRA = bitmap;

					startActivity(photoSaveIntent);
					
					ivSaveToPhotos.setEnabled(true);
				}
			});
		}
		
		// Switches to the other camera only when it exists; saving the zoom first lets
		// updateCameraDisplay restore it after the switch.
		if (v == ivMagnifier) {
			if (rearFacing) {				
				if (!isFrontFacingCameraAvailable()) {
					return;
				}
				
				rearFacing = false;
				SettingsManager.setCameraZoomLevel(currentZoomLevel); // Persist zoom level.
				updateCameraDisplay();
			} else {
				if (!isRearFacingCameraAvailable()) {
					return;
				}
				rearFacing = true;
				SettingsManager.setCameraZoomLevel(currentZoomLevel); // Persist zoom level.	
				updateCameraDisplay();				
			}
		}
			
		if (v == ivSettings) {
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
		}
		
		if (v == btnToggleAds) {
			// Only flips the stored setting; the listener registered in updateAdsDisplay then
			// shows or hides the ads.
			SettingsManager.setAreAdsEnabled(!SettingsManager.getAreAdsEnabled());
		}
		
		if (v == btnDisableAds) {
			Intent disableIntent = new Intent(this, DisableAdsActivity.class);
			startActivity(disableIntent);
		}
		
		if (v == btnFacebook || v == btnTwitter) {
			onSaveToPhotoRoll(new OnSaveToCameraRollCallback() {
				
				@Override
				public void bitmapSaved(Bitmap bitmap) {
					try {
						// Reuses one cache file; false overwrites rather than appends, so each
						// share replaces the previous image.
						File tempFile = new File(getCacheDir(), "temp.jpg");
						Uri tempUri = Uri.fromFile(tempFile);
						
						FileOutputStream fos = new FileOutputStream(tempFile, false);
						// JPEG at quality 75 out of 100.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
						fos.close();
						
						Class<? extends Activity> shareActivity = v == btnFacebook ? FacebookShareActivity.class : TwitterShareActivity.class;
						Intent shareIntent = new Intent(MainActivityAnyAPI.this, shareActivity);
						shareIntent.putExtra("IMAGE_ATTACHMENT_URI", tempUri);
						startActivity(shareIntent);			

					} catch(Exception ex) {
						Log.e("MainActivityAnyAPI", "Failed to save image to temporary file: " + ex);
					}
				}
			});
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// Maps progress linearly onto [1, maxZoomLevel()]; e.g. progress 50 of 100 with a maximum
		// of 4 gives 0.5 × 3 + 1 = 2.5.
		float newZoomLevel = ((float)progress / seekBar.getMax()) * (maxZoomLevel()-1) + 1;
		
		// Programmatic setProgress calls from updateZoomLevel arrive with fromUser false and are
		// ignored, avoiding a feedback loop.
		if (fromUser) {
			updateZoomLevel(newZoomLevel, true);
			onZoomChanged(newZoomLevel);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == ivTorch) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A press toggles: it turns off a lit torch, otherwise lights it for the
				// configured duration.
				if (isTorchOn()) {
					turnOffTorch();
				} else {
					turnOnTorchFor(SettingsManager.getTorchDuration());
				}
			}
			// With a duration of zero the torch is lit only while the finger is down.
			if (event.getAction() == MotionEvent.ACTION_UP && SettingsManager.getTorchDuration() == 0) {
				turnOffTorch();
			}
		}
		
		// Returning false lets the view's own touch handling continue, which keeps the release
		// events arriving.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	    // Volume keys adjust zoom instead of volume.
	    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
	        handled = true;
	        
	        // One "dial" of the volume keys increments or decrements the zoom level by one-tenth of the maximum 
	        // zoom level, so the zoom steps are consistent regardless of the device's zoom range.
	        double incr = maxZoomLevel() / 10.0f;
	        incr *= keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1;
	        
	        // Add 0.05 before snapping to a multiple of the increment so values just below a step don't round down a step.
        	double newZoom = currentZoomLevel + incr + .05;
	        // Snaps to a multiple of the step; with maximum 4 (step 0.4) from 1.0: 1.0 + 0.4 +
	        // 0.05 = 1.45, 1.45 % 0.4 = 0.25, so 1.2, then 1.65 becomes 1.6; down from 1.6 gives
	        // 1.25 % -0.4 = 0.05, so 1.2.
	        newZoom -= (newZoom % incr);
	        
	        // Passing false moves the seek bar too, and the clamped currentZoomLevel, not newZoom,
	        // is sent to the camera.
	        updateZoomLevel((float)newZoom, false);
	        onZoomChanged(currentZoomLevel);
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consuming the key-up as well as the key-down keeps the system from acting on volume keys
		// at all.
		boolean handled = false;
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/** Sets the zoom level, updating all the necessary user-facing UI elements to reflect the new zoom level.
     * 
     * @param fromSeekBar Whether the new zoom level is being set by moving the zoom seek bar. If true, the seek bar
     * itself is not updated.
     */
    protected void updateZoomLevel(float newZoomLevel, boolean fromSeekBar) {
    	// Clamps to [1, maxZoomLevel()] before storing; e.g. 5.0 with a maximum of 4 becomes 4.0
    	// and 0.5 becomes 1.
    	if (newZoomLevel > maxZoomLevel())
        	newZoomLevel = maxZoomLevel();
        
        if (newZoomLevel < 1)
        	newZoomLevel = 1;

        currentZoomLevel = newZoomLevel; 

        // Shown with one decimal, e.g. 2.5 displays as "2.5".
        tvZoomDisplay.setText(String.format("%.1f", newZoomLevel));

        if (!fromSeekBar) {
        	// Inverse of the mapping in onProgressChanged: 2.5 with maximum 4 gives 0.5, so
        	// progress 50 on a 100-step bar.
        	float percentage = ((newZoomLevel - 1) / (maxZoomLevel() - 1));
        	sbZoomLevel.setProgress(Math.round(sbZoomLevel.getMax() * percentage));
        }
    }
}
