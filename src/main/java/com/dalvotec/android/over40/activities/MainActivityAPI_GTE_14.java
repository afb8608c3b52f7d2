/*
 * Shows the live camera preview in a TextureView and zooms digitally by scaling that view instead
 * of using camera zoom parameters. onCameraChanged opens and configures a camera, and
 * onSurfaceTextureAvailable binds it to the view's texture and computes baseScaleX and baseScaleY
 * so the rotated preview fills the view without distortion; onPause and onSurfaceTextureDestroyed
 * release it. Zoom requests from pinch gestures, volume keys and the saved setting go through
 * updateZoomLevel, which stores a raw level in currentZoomLevel and a skewed one in
 * skewedZoomLevel. onZoomChanged then applies the skewed level as an extra view scale. Saving a
 * photo crops the visible, zoomed centre out of the preview bitmap.
 */
package com.dalvotec.android.over40.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SoundEffectConstants;
import android.view.TextureView;
import android.view.View;

import com.dalvotec.android.over40.R;
import com.dalvotec.android.over40.data.SettingsManager;

import java.io.IOException;
import java.util.List;

/**
 * Listens for its own texture lifecycle, taps on the preview and pinch scaling; touches and keys
 * it does not handle are passed to the superclass.
 */
@SuppressLint("NewApi")
public class MainActivityAPI_GTE_14 extends MainActivityAnyAPI implements
        TextureView.SurfaceTextureListener, View.OnClickListener, ScaleGestureDetector.OnScaleGestureListener {
    TextureView tvCameraPreview;
    /**
     * Scale that makes the rotated preview fill the view at zoom 1, set in
     * onSurfaceTextureAvailable; onZoomChanged multiplies it by the skewed zoom.
     */
    float baseScaleX, baseScaleY;
    /**
     * Zoom level as shown to the user, 1 to 10 while a camera is open; pinch and volume-key
     * changes start from it, and updateZoomLevel keeps it in step with currentZoomLevel.
     */
    float skewedZoomLevel;
    /**
     * Null while no camera is held; it is released and nulled in onPause, in
     * onSurfaceTextureDestroyed and before reopening in onCameraChanged.
     */
    Camera camera;
    ScaleGestureDetector scaleDetector;
    /**
     * Receives the touches: a single finger's release becomes a preview click, and events with
     * more fingers go to scaleDetector.
     */
    View gestureRecognizerHack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is in place when the superclass's onCreate runs.
        super.layoutId = R.layout.main_gt_14;
        super.onCreate(savedInstanceState);

        tvCameraPreview = (TextureView) findViewById(R.id.tvCameraPreview);
        gestureRecognizerHack = findViewById(R.id.gestureHackView);
        tvCameraPreview.setSurfaceTextureListener(this);
        tvCameraPreview.setOnClickListener(this);
        // This activity handles the overlay's touches, and onTouch tells that view apart from
        // others by identity.
        gestureRecognizerHack.setOnTouchListener(this);

        scaleDetector = new ScaleGestureDetector(this, this);
    }

    /**
     * Checks to see if auto-focus is supported or not
     * 
     * @return true if auto-focus is supported, otherwise false.
     */
    private boolean autoFocusSupported() {
        // Reads parameters from the open camera, so camera must be non-null when this is called.
        Camera.Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        return focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Tells the camera to try and auto-focus
     */
    private void autoFocus() {
        Camera.Parameters params = camera.getParameters();
        // Continuous-picture mode focuses by itself, while auto mode focuses only when asked, so
        // auto is the fallback and gets one explicit autoFocus call below.
        String preferredFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                secondaryFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        String focusMode = secondaryFocusMode;

        if (params.getSupportedFocusModes().contains(preferredFocusMode)) {
            focusMode = preferredFocusMode;
        }

        params.setFocusMode(focusMode);
        camera.setParameters(params);

        // Reference comparison works because focusMode always holds one of these two constants.
        if (focusMode == secondaryFocusMode) {
            camera.autoFocus(null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A tap on the preview, including the click produced by onTouch, asks for a refocus.
        if (v == tvCameraPreview) {
            // See if auto-focusing should be performed...
            // Only do it if auto-focus is supported
            if (camera != null && autoFocusSupported()) {
                autoFocus();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = true;

        if (v == gestureRecognizerHack) {
            // A single finger only counts when it is released, and it becomes a preview click so
            // that onClick can refocus; the event is still consumed.
            if (event.getPointerCount() == 1) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    tvCameraPreview.performClick();
                }
            } else {
                // A two-finger tap toggles the controls when the second finger lifts within 200 ms
                // of the first finger's down time; e.g. down at 1000 ms and pointer up at 1150 ms
                // gives 150 and toggles, while 1250 ms does not.
                if (SettingsManager.isTwoFingerGestureEnabled() && event.getPointerCount() == 2) {
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                        Log.d("MainActivity", "elapsed - downTime: " + (event.getEventTime() - event.getDownTime()));
                        if ((event.getEventTime() - event.getDownTime()) <= 200) {
                            tvCameraPreview.playSoundEffect(SoundEffectConstants.CLICK);
                            if (controlsHidden()) {
                                showControls();
                            } else {
                                hideControls();
                            }
                        }
                    }
                }

                // Every event with two or more pointers also reaches the pinch detector, whether
                // or not the tap rule fired.
                ret = scaleDetector.onTouchEvent(event);
            }
        } else {
            ret = super.onTouch(v, event);
        }
        return ret;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, so it multiplies the current skewed
        // level; e.g. skewed 2 with factor 1.5 asks for 3, which updateZoomLevel turns into raw 6.
        float scaleFactor = detector.getScaleFactor();
        updateZoomLevel(skewedZoomLevel * scaleFactor, false);
        onZoomChanged(currentZoomLevel);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    protected void onPause() {
        // Release the camera
        if (camera != null) {
            // The camera is nulled so that later null checks skip it until onCameraChanged opens
            // one again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        super.onPause();
    }

    private int cameraIdForCameraType(boolean rearFacing) {
        CameraInfo info = new CameraInfo();
        // Stays -1 when no camera faces the requested way; otherwise the first matching index
        // wins.
        int id = -1;

        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK && rearFacing) {
                id = i;
                break;
            } else if (info.facing == CameraInfo.CAMERA_FACING_FRONT && !rearFacing) {
                id = i;
                break;
            }
        }

        return id;
    }

    @Override
    protected void updateCameraDisplay() {
        super.updateCameraDisplay();
        // The stored level is raw, and it is skewed here because updateZoomLevel with fromSeekBar
        // false expects a skewed value and reverses it, so raw 6 becomes 3 and then 6 again.
        updateZoomLevel(skewZoomLevel(SettingsManager.getCameraZoomLevel()), false);
        onZoomChanged(currentZoomLevel);
    }

    /**
     * Starts from the first listed size whatever its dimensions, then moves to a later size only
     * if it is strictly larger than the current pick in both width and height and strictly smaller
     * than the view in both; e.g. 320x240, 640x480, 1280x720 with a 1000x800 view give 640x480.
     * The result depends on list order and is null for an empty list.
     */
    private Size getBestPreviewSize(List<Size> previewSizes) {
        Size ret = null;
        int viewWidth = tvCameraPreview.getWidth();
        int viewHeight = tvCameraPreview.getHeight();
        for (int i = 0; i < previewSizes.size(); i++) {
            Size curSize = previewSizes.get(i);
            if (ret == null) {
                // If we don't already have a best size...
                ret = curSize;
            } else if (ret.width < curSize.width && curSize.width < viewWidth
                    && ret.height < curSize.height && curSize.height < viewHeight) {
                // If current size is better than our best size...
                ret = curSize;
            }
        }
        return ret;
    }

    @Override
    protected boolean isRearFacingCameraAvailable() {
        boolean backCameraFound = false;
        CameraInfo info = new CameraInfo();
        // Stops at the first back-facing camera; with no cameras the result is false.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                backCameraFound = true;
                break;
            }
        }
        return backCameraFound;
    }

    @Override
    protected boolean isFrontFacingCameraAvailable() {
        boolean frontCameraFound = false;
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraFound = true;
                break;
            }
        }
        return frontCameraFound;
    }

    @Override
    protected boolean isZoomAvailable() {
        // Zoom is done by scaling the view, so it needs only an open camera, not camera zoom
        // support.
        return camera != null;
    }

    @Override
    protected float maxZoomLevel() {
        // Without a camera the range collapses to 1, so updateZoomLevel clamps every request to 1.
        return camera == null ? 1 : 10;
    }

    /**
     * Scales a raw zoom level to a skewed zoom level. This allows us to have
     * two scales for the UI and the underlying zoom implementation.
     * 
     * @param zoomLevel the raw zoom level.
     * @return the skewed zoom level.
     */
    private float skewZoomLevel(float zoomLevel) {
        float skewed;

        // Piecewise linear: raw 1 to 6 maps onto skewed 1 to 3, and raw 6 to 10 onto 3 to 10, so
        // the lower raw range gives fine steps and the upper range coarse ones; e.g. raw 3.5 gives
        // 2 and raw 8 gives 6.5.
        if (zoomLevel < 6) {
            skewed = 1 + ((zoomLevel - 1) * 2 / 5f);
        } else {
            skewed = 3 + ((zoomLevel - 6) * 7 / 4f);
        }

        return skewed;
    }

    /**
     * Reverse the skewed zoom level if the raw zoom level is needed.
     * 
     * @param zoomLevel the skewed zoom level.
     * @return the raw zoom level.
     */
    private float reverseSkew(float zoomLevel) {
        float unskewed;

        // Exact inverse of skewZoomLevel, split at skewed 3, which matches raw 6; e.g. skewed 2
        // gives raw 3.5 and 6.5 gives 8.
        if (zoomLevel < 3) {
            unskewed = (zoomLevel - 1) * 5 / 2f + 1;
        } else {
            unskewed = (zoomLevel - 3) * 4 / 7f + 6;
        }

        return unskewed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // With a camera the step is 1 skewed unit, since the maximum of 10 is divided by 10.
            double incr = maxZoomLevel() / 10f;
            incr *= (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? 1 : -1;
            // Moves one step, then snaps down to a multiple of the step, and the added 0.05 stops
            // a level sitting just under a whole number from snapping a step too low. E.g. skewed
            // 2.3 up gives 3.35 minus 0.35, which is 3; down with step -1 gives 1.35, and Java's %
            // keeps the dividend's sign, so the remainder 0.35 leaves 1.
            double newZoom = 0.05 + incr + skewedZoomLevel;
            newZoom -= newZoom % incr;
            updateZoomLevel((float) newZoom, false);
            onZoomChanged(currentZoomLevel);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void updateZoomLevel(float newZoomLevel, boolean fromSeekBar) {
        // Clamping to 1 through the maximum applies to whichever scale the caller passed: raw from
        // the seek bar, skewed otherwise. With a camera both run from 1 to 10.
        if (newZoomLevel > maxZoomLevel()) {
            newZoomLevel = maxZoomLevel();
        }

        if (newZoomLevel < 1) {
            newZoomLevel = 1;
        }

        // Callers other than the seek bar pass skewed levels, so the value is converted back to
        // raw for storage.
        if (!fromSeekBar) {
            newZoomLevel = reverseSkew(newZoomLevel);
        }

        currentZoomLevel = newZoomLevel;
        skewedZoomLevel = skewZoomLevel(newZoomLevel);

        tvZoomDisplay.setText(String.format("%.1f", skewedZoomLevel));
        if (!fromSeekBar) {
            // The seek bar position follows the raw level linearly; e.g. raw 6 with a maximum of
            // 10 is 5/9 of the bar.
            float progress = ((currentZoomLevel - 1) / (maxZoomLevel() - 1));
            sbZoomLevel.setProgress(Math.round(sbZoomLevel.getMax() * progress));
        }
    }

    @Override
    protected void onZoomChanged(float newZoomLevel) {
        // newZoomLevel is raw, as callers here pass currentZoomLevel, while the view scale uses
        // the skewed value; raw 8 on a base scale of 1 scales the view by 6.5.
        if (camera != null) {
            float scalingFactor = skewZoomLevel(newZoomLevel);
            tvCameraPreview.setScaleX(baseScaleX * scalingFactor);
            tvCameraPreview.setScaleY(baseScaleY * scalingFactor);
        }
    }

    @Override
    protected void onSaveToPhotoRoll(final OnSaveToCameraRollCallback callback) {
        // Wait 300 ms, then copy the visible (zoomed) part of the preview
        // into a bitmap of the preview's size.
        AsyncTask<Void, Void, Void> wait300msTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // An interrupted wait is only logged, and the capture still goes ahead.
                    Log.e("MainActivityAPI_GTE_14", "Failed to wait for 300 milliseconds!");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // getBitmap yields the texture content at the view's size without the view's
                // scaleX and scaleY, so the zoom is reproduced below by cropping.
                Bitmap base = tvCameraPreview.getBitmap();
                Bitmap results = Bitmap.createBitmap(tvCameraPreview.getWidth(),
                        tvCameraPreview.getHeight(), Bitmap.Config.ARGB_8888);

                // Only the central 1/scale of each axis is visible on screen; e.g. a
                // 1000-pixel-wide view at scaleX 2 shows source x 250 to 750, which is stretched
                // over the full 1000-pixel result.
                float scaleX = tvCameraPreview.getScaleX();
                float scaleY = tvCameraPreview.getScaleY();
                float origWidth = tvCameraPreview.getWidth();
                float origHeight = tvCameraPreview.getHeight();

                // Calculate the scaled down version of the original size
                float finalWidth = tvCameraPreview.getWidth() / scaleX;
                float finalHeight = tvCameraPreview.getHeight() / scaleY;

                // Calculate the source rectangle to copy from
                Rect srcRect = new Rect(
                        Math.round((origWidth - finalWidth) / 2),
                        Math.round((origHeight - finalHeight) / 2),
                        Math.round((origWidth - finalWidth) / 2 + finalWidth),
                        Math.round((origHeight - finalHeight) / 2 + finalHeight));

                // Entire destination bitmap
                Rect dstRect = new Rect(0, 0, results.getWidth(), results.getHeight());

                // Bitmap filtering smooths the stretch of the smaller crop back up to the full
                // view size.
                Paint paint = new Paint(Paint.DITHER_FLAG |
                        Paint.FILTER_BITMAP_FLAG |
                        Paint.ANTI_ALIAS_FLAG);
                Canvas canvas = new Canvas(results);
                canvas.drawBitmap(base, srcRect, dstRect, paint);
                // The callback receives the new cropped bitmap, not the base snapshot.
                callback.bitmapSaved(results);
            }
        };
        wait300msTask.execute();
    }

    @Override
    protected boolean isTorchAvailable() {
        if (camera != null) {
            List<String> flashModes = camera.getParameters().getSupportedFlashModes();
            // A null list of flash modes counts as no torch.
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onTorchChanged(boolean isEnabled) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (isEnabled) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(params);
        }
    }

    @Override
    protected void onCameraChanged(boolean rearFacing) {
        // Only one camera is held at a time, so the current one is released before another is
        // opened.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        int cameraId = cameraIdForCameraType(rearFacing);
        camera = Camera.open(cameraId);
        // Fixed 90-degree display rotation; onSurfaceTextureAvailable swaps the preview's width
        // and height to match it.
        camera.setDisplayOrientation(90);

        Camera.Parameters params = camera.getParameters();
        List<Size> sizes = params.getSupportedPreviewSizes();
        // The size is chosen against the view's current dimensions.
        Size bestSize = getBestPreviewSize(sizes);
        params.setPreviewSize(bestSize.width, bestSize.height);
        camera.setParameters(params);

        if (autoFocusSupported()) {
            autoFocus();
        }

        // If the texture already exists the listener will not fire again, so the new camera is
        // bound to it now; otherwise onSurfaceTextureAvailable runs when the texture appears.
        if (tvCameraPreview.isAvailable()) {
            onSurfaceTextureAvailable(tvCameraPreview.getSurfaceTexture(),
                    tvCameraPreview.getWidth(), tvCameraPreview.getHeight());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // The surface is now available...start up the camera
            if (camera != null) {
                // Stopping first lets a camera that is already previewing move to this texture.
                camera.stopPreview();
                camera.setPreviewTexture(surface);
                camera.startPreview();

                Camera.Size oldSize = camera.getParameters().getPreviewSize();
                // Width and height are swapped because the display is rotated by 90 degrees.
                Size newSize = camera.new Size(oldSize.height, oldSize.width);

                // We use the largest scalingFactor so that we fill the container
                // either vertically or horizontally
                float screenWidth = tvCameraPreview.getWidth(),
                        screenHeight = tvCameraPreview.getHeight(),
                        largeScaleFactor = Math.max(screenWidth
                                / newSize.width, screenHeight
                                / newSize.height),
                        targetWidth = newSize.width * largeScaleFactor,
                        targetHeight = newSize.height * largeScaleFactor;

                // The view stretches the buffer to its own size, so these factors restore the
                // preview's aspect ratio and crop the overflow; e.g. a 1080x1800 view with a
                // 720x1280 rotated preview gives a factor of max(1.5, 1.406) = 1.5, a 1080x1920
                // target, baseScaleX 1 and baseScaleY about 1.067.
                baseScaleX = targetWidth / screenWidth;
                baseScaleY = targetHeight / screenHeight;

                // The current zoom is applied on top of the base scale, as onZoomChanged does.
                tvCameraPreview.setScaleX(baseScaleX * skewZoomLevel(currentZoomLevel));
                tvCameraPreview.setScaleY(baseScaleY * skewZoomLevel(currentZoomLevel));

                tvCameraPreview.invalidate();
            }
        } catch (IOException e) {
            Log.w("MainActivityAPI_GTE_14", "Could not open surface texture!");
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Conform to protocol by stopping camera
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Nothing to do
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Nothing to do
    }

}
