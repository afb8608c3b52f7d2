/*
 * Runs a live camera preview on a SurfaceView through the older android.hardware.Camera API and
 * fills in the base activity's hooks for camera choice, zoom, torch, focus and a one-frame
 * snapshot. onCameraChanged opens a camera, picks a preview size and starts the preview if a
 * surface exists, and surfaceChanged restarts it on the new holder. onPause and surfaceDestroyed
 * release it and set the field to null, which the other camera methods check first. Touches on an
 * overlay view become clicks, two-finger taps that toggle the controls, or pinch steps that drive
 * zoom. A save starts a background wait on previewMutex that onPreviewFrame ends once it has
 * turned one NV21 frame into a rotated bitmap.
 */
package com.dalvotec.android.over40.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.dalvotec.android.over40.R;
import com.dalvotec.android.over40.data.SettingsManager;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivityAPI_LT_14 extends MainActivityAnyAPI implements SurfaceHolder.Callback, View.OnClickListener,
    Camera.PreviewCallback, ScaleGestureDetector.OnScaleGestureListener {
  SurfaceView svCameraPreview;
  View gestureRecognizerHack;
  /**
   * Null whenever no camera is held; set in onCameraChanged and cleared in onPause,
   * surfaceDestroyed and at the start of onCameraChanged.
   */
  Camera camera;

  /**
   * Index given to Camera.open, read again in onPreviewFrame to find the sensor orientation.
   */
  int cameraId;
  /**
   * The preview view's size taken at its first layout pass; zero means not yet measured, which
   * makes updateCameraAspectRatio wait for a layout.
   */
  float originalWidth = 0f;
  float originalHeight = 0f;

  ScaleGestureDetector scaleDetector;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set ahead of super.onCreate, so the field already holds this layout while that call runs.
    layoutId = R.layout.main_lt_14;
    super.onCreate(savedInstanceState);

    svCameraPreview = (SurfaceView) findViewById(R.id.svCameraPreview);
    gestureRecognizerHack = findViewById(R.id.gestureHackView);

    // Older platform versions need push buffers for a camera preview surface; later ones ignore
    // the setting.
    svCameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    svCameraPreview.getHolder().addCallback(this);
    svCameraPreview.setOnClickListener(this);

    // Touches go to the overlay view rather than the preview; onTouch turns a single-finger
    // release into a click on the preview.
    gestureRecognizerHack.setOnTouchListener(this);
    scaleDetector = new ScaleGestureDetector(this, this);
  }

  @Override
  protected void onPause() {
    // Released before super.onPause so the camera is given up while paused; the null makes later
    // calls skip it.
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }

    super.onPause();
  }

  /**
   * Needs an open camera. Only plain auto mode is tested, although autoFocus may then pick
   * continuous-picture mode.
   */
  private boolean autoFocusSupported() {
    Camera.Parameters params = camera.getParameters();
    return params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
  }

  @SuppressWarnings("deprecation")
  private void autoFocus() {
    // Continuous-picture mode is used when supported, else plain auto. Only in auto mode is a
    // one-shot focus started, with no callback.
    Camera.Parameters params = camera.getParameters();
    String preferredFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    String secondaryFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    String focusMode = secondaryFocusMode;
    if (params.getSupportedFocusModes().contains(preferredFocusMode)) {
      focusMode = preferredFocusMode;
    }

    params.setFocusMode(focusMode);
    camera.setParameters(params);

    if (focusMode == Camera.Parameters.FOCUS_MODE_AUTO) {
      camera.autoFocus(null);
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);

    if (v == svCameraPreview) {
      if (camera != null && autoFocusSupported()) {
        autoFocus();
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean result = true;
    if (v == gestureRecognizerHack) {
      if (event.getPointerCount() == 1) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          svCameraPreview.performClick();
        }
      } else {
        if (SettingsManager.isTwoFingerGestureEnabled()) {
          if (event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            Log.d("MainActivity", "elapsed - downTime: " + (event.getEventTime() - event.getDownTime()));
            // The span runs from the gesture's first down to the pointer-up: a 150 ms tap toggles
            // the controls, a 250 ms press does not.
            if (event.getEventTime() - event.getDownTime() <= 200) {
              // this was intended to be a tap
              svCameraPreview.playSoundEffect(SoundEffectConstants.CLICK);
              if (controlsHidden()) {
                showControls();
              } else {
                hideControls();
              }
            }
          }
        }

        result = scaleDetector.onTouchEvent(event);
      }
    } else {
      result = super.onTouch(v, event);
    }
    return result;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    return true;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    // Only the sign of the factor counts, so each scale event moves zoom by 10%: from 2.0,
    // spreading gives 2.2 and pinching 1.8; a factor of exactly 1 gives sign 0 and no change.
    float direction = Math.signum(detector.getScaleFactor() - 1f);
    float newZoom = currentZoomLevel * (1f + 0.1f * direction);
    updateZoomLevel(newZoom, false);
    onZoomChanged(currentZoomLevel);

    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
  }

  /**
   * Returns the first camera with the wanted facing, or -1 when none matches.
   */
  private int cameraIdForCameraType(boolean rearFacing) {
    int result = -1;
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && rearFacing)
          || (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && !rearFacing)) {
        result = i;
        break;
      }
    }

    return result;
  }

  /**
   * Starts from the first entry and moves to a size only if it is larger in both dimensions than
   * the current pick and smaller than the view in both. For a 720x1280 view and [320x240, 640x480,
   * 1920x1080], 640x480 wins and 1920x1080 fails on width. If the view has no size yet, the first
   * entry stays.
   */
  private Camera.Size getBestPreviewSize(List<Camera.Size> sizes) {
    int width = svCameraPreview.getWidth();
    int height = svCameraPreview.getHeight();

    Camera.Size result = null;
    for (int i = 0; i < sizes.size(); i += 1) {
      Camera.Size curSize = sizes.get(i);

      if (result == null) {
        result = curSize;
      } else if (result.width < curSize.width && curSize.width < width
          && result.height < curSize.height && curSize.height < height) {
        result = curSize;
      }
    }

    return result;
  }

  @Override
  protected boolean isRearFacingCameraAvailable() {
    boolean foundRear = false;
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        foundRear = true;
        break;
      }
    }

    return foundRear;
  }

  @Override
  protected boolean isFrontFacingCameraAvailable() {
    boolean foundFront = false;
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        foundFront = true;
        break;
      }
    }

    return foundFront;
  }

  @Override
  protected boolean isZoomAvailable() {
    // False while no camera is open.
    return camera != null ? camera.getParameters().isZoomSupported() : false;
  }

  @Override
  protected float maxZoomLevel() {
    float maxZoomLevel = 1f;

    if (camera != null && camera.getParameters().isZoomSupported()) {
      // Zoom ratios are in hundredths, so a last entry of 400 gives a maximum of 4.0; with no
      // camera or no zoom the result is 1.
      List<Integer> zoomRatios = camera.getParameters().getZoomRatios();
      if (zoomRatios != null && zoomRatios.size() != 0) {
        int ratio = zoomRatios.get(zoomRatios.size() - 1);
        maxZoomLevel = ratio / 100f;
      }
    }

    return maxZoomLevel;
  }

  @Override
  protected void onZoomChanged(float newZoomLevel) {
    if (camera != null) {
      // The level becomes hundredths and the nearest listed ratio is chosen, because setZoom takes
      // an index into that list. With ratios [100, 150, 200, 300] and level 1.8, 180 is 20 from
      // 200 and 30 from 150, so index 2 is set; on a tie the strict comparison keeps the earlier
      // index.
      float newRatio = newZoomLevel * 100;
      Camera.Parameters params = camera.getParameters();
      List<Integer> validRatios = params.getZoomRatios();
      if (validRatios != null && validRatios.size() != 0) {
        int closestMatch = -1;
        int closestIndex = -1;
        for (int i = 0; i < validRatios.size(); i += 1) {
          int current = validRatios.get(i);
          if (Math.abs(current - newRatio) < Math.abs(closestMatch - newRatio)) {
            closestMatch = current;
            closestIndex = i;
          }
        }

        params.setZoom(closestIndex);
        camera.setParameters(params);
      }
    }
  }

  /**
   * Lock shared by the save task's background thread and onPreviewFrame; onPreviewFrame writes the
   * bitmap and canvas below, and onPostExecute reads and clears them.
   */
  Object previewMutex = new Object();
  Bitmap previewBitmap = null;
  Canvas previewCanvas = null;
  @Override
  protected void onSaveToPhotoRoll(final OnSaveToCameraRollCallback callback) {
    if (camera != null) {
      AsyncTask<Void, Void, Void> waitForCanvasTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          try {
            // After a 300 ms pause the UI thread registers the preview callback, while this
            // background thread holds previewMutex until it waits for onPreviewFrame's notify, at
            // most a second, since a camera let go meanwhile sends no frame.
            Thread.sleep(300);
            synchronized (previewMutex) {
              // publishProgress is called while the lock is held, and onPreviewFrame needs the
              // lock to notify. So its notify cannot run before wait releases the lock, and the
              // signal is not lost.
              publishProgress();
              previewMutex.wait(1000);
            }
          } catch (InterruptedException ex) {
            Log.w("Over40-MainActivityAPI_LT_14", "Did not finish wait on canvas!");
          }

          return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
          if (camera != null) {
            // Registered on the UI thread; onPreviewFrame removes itself after one frame.
            camera.setPreviewCallback(MainActivityAPI_LT_14.this);
          }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          // Runs on the UI thread after the wait. It hands over the captured bitmap, null when no
          // frame came, and drops both references so the next save starts fresh.
          callback.bitmapSaved(previewBitmap);
          previewBitmap = null;
          previewCanvas = null;
        }
      };

      // With no open camera nothing runs and the callback is never called.
      waitForCanvasTask.execute();
    }
  }

  @Override
  protected boolean isTorchAvailable() {
    boolean result = false;

    if (camera != null) {
      Camera.Parameters params = camera.getParameters();
      List<String> supportedFlashModes = params.getSupportedFlashModes();

      // A null flash-mode list counts as no torch.
      result = (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH));
    }

    return result;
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
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }

    cameraId = cameraIdForCameraType(rearFacing);
    camera = Camera.open(cameraId);
    // A fixed 90-degree rotation for portrait display; afterSizeFound swaps the preview width and
    // height to match.
    camera.setDisplayOrientation(90);

    Camera.Parameters params = camera.getParameters();

    List<Camera.Size> sizes = params.getSupportedPreviewSizes();
    Camera.Size bestSize = getBestPreviewSize(sizes);

    params.setPreviewSize(bestSize.width, bestSize.height);
    camera.setParameters(params);

    if (autoFocusSupported()) {
      autoFocus();
    }

    try {
      // Without a surface the preview starts later in surfaceChanged, which needs the camera
      // opened here.
      if (svCameraPreview.getHolder().getSurface() != null) {
        camera.setPreviewDisplay(svCameraPreview.getHolder());
        camera.startPreview();
        updateCameraAspectRatio();
      }
    } catch (IOException ex) {
      Log.w("Over40-MainActivityAPI_LT_14", "Failed to start camera preview");
    }
  }

  /**
   * Fits the swapped preview size inside the view's first measured size, keeping its aspect ratio
   * and centring it with margins. For a 1080x1920 view and a 640x480 preview (swapped to 480x640),
   * the scales are 2.25 and 3.0; 2.25 gives 1080x1440, top margin 240, left margin 0.
   */
  private void afterSizeFound() {
    if (camera != null) {
      Camera.Size oldSize = camera.getParameters().getPreviewSize();
      Camera.Size newSize = camera.new Size(oldSize.height, oldSize.width);
      float screenWidth = originalWidth;
      float screenHeight = originalHeight;
      float previewWidth = newSize.width;
      float previewHeight = newSize.height;

      float scaleFactor = Math.min(screenWidth / previewWidth, screenHeight / previewHeight);
      float scaledWidth = previewWidth * scaleFactor;
      float scaledHeight = previewHeight * scaleFactor;

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) svCameraPreview.getLayoutParams();
      params.width = Math.round(scaledWidth);
      params.height = Math.round(scaledHeight);
      params.topMargin = Math.round((originalHeight - scaledHeight) / 2.f);
      params.leftMargin = Math.round((originalWidth - scaledWidth) / 2.f);

      svCameraPreview.setLayoutParams(params);
    }
  }

  private void updateCameraAspectRatio() {
    if (originalWidth != 0f && originalHeight != 0f) {
      afterSizeFound();
    } else {

        ViewTreeObserver vto = svCameraPreview.getViewTreeObserver();
        if (vto.isAlive()) {
          vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // The listener stays registered, but only its first call acts, so later layouts,
            // including the one caused by setLayoutParams in afterSizeFound, cannot replace the
            // full view size with the shrunk one.
            boolean ignore = false;
            @Override
            public void onGlobalLayout() {
              if (!ignore) {
                ignore = true;
                originalWidth = svCameraPreview.getWidth();
                originalHeight = svCameraPreview.getHeight();
                afterSizeFound();
              }
            }
          });
        }

    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Restarts the preview on the resized surface and fits the view again.
    if (camera != null) {
      try {
        camera.stopPreview();
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        updateCameraAspectRatio();
      } catch (IOException ex) {
        Log.w("Over40-MainActivityAPI_LT_14", "Failed to start camera preview");
      }
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // Uses the camera passed in, not the field.
    int width = camera.getParameters().getPreviewSize().width;
    int height = camera.getParameters().getPreviewSize().height;

    int[] rgb = convertYUV420_NV21toRGB8888(data, width, height);
    Bitmap asRGB = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG );
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    // For a sensor mounted at 90 or 270 degrees, the bitmap is allocated with its width and height
    // swapped. The frame is rotated by 90 degrees and, at 270, also mirrored horizontally. At 0 or
    // 180 degrees it is drawn as it comes.
    if (info.orientation == 90 || info.orientation == 270) {
      // For a 640x480 frame, the bitmap is 480x640 and translate-then-rotate maps a source point
      // (x, y) to (480 - y, x), so (0, 0) lands at (480, 0) and (639, 479) at (1, 639).
      previewBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
      previewCanvas = new Canvas(previewBitmap);

      previewCanvas.translate(height, 0);
      previewCanvas.rotate(90);
      if (info.orientation == 270) {
        previewCanvas.translate(width, 0);
        previewCanvas.scale(-1f, 1f);
      }
    } else {
      previewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      previewCanvas = new Canvas(previewBitmap);
    }

    previewCanvas.drawBitmap(asRGB, 0f, 0f, paint);
    // Removing the callback limits each save to one converted frame; notify then wakes the waiting
    // task.
    camera.setPreviewCallback(null);
    synchronized (previewMutex) {
      previewMutex.notify();
    }
  }

  /**
   * Converts YUV420 NV21 data to ARGB8888 pixels.
   *
   * @param data        byte array on YUV420 NV21 format.
   * @param width       pixels width
   * @param height      pixels height
   */
  public static int[] convertYUV420_NV21toRGB8888(byte [] data, int width, int height) {
    // Chroma starts after the width*height luma bytes, and each 2x2 block of pixels shares one V/U
    // pair. Width and height must be even, and the data must hold at least size*3/2 bytes.
    int size = width*height;
    int offset = size;
    int [] pixels = new int[size];
    int u, v, y1, y2, y3, y4;

    // i walks the Y samples and the output pixels
    // k walks the interleaved V and U samples
    int i = 0, k=0;
    while (i < size) {

      // Masking turns Java's signed bytes into 0 to 255.
      y1 = data[i] & 0xff;
      y2 = data[i + 1] & 0xff;
      y3 = data[width + i] & 0xff;
      y4 = data[width + i + 1] & 0xff;

      // NV21 stores V before U.
      v = data[offset + k] & 0xff;
      u = data[offset + k + 1] & 0xff;
      // Centres the chroma at zero, as the conversion formula expects.
      u = u-128;
      v = v-128;

      pixels[i] =
          convertYUVtoRGB(y1, u, v);
      pixels[i + 1] =
          convertYUVtoRGB(y2, u, v);
      pixels[width + i] =
          convertYUVtoRGB(y3, u, v);
      pixels[width + i + 1] =
          convertYUVtoRGB(y4, u, v);

      // skip the row already filled from the second line of each 2x2 block
      if (i!=0 && (i+2)%width==0)
        i+=width;

      i+=2;
      k+=2;
    }
    return pixels;
  }

  /**
   * Uses the common full-range YCbCr-to-RGB coefficients, clamps each channel to 0 to 255 and
   * packs an opaque ARGB pixel. For y=128, u=0, v=0 the result is gray 0xff808080. For v=100, red
   * is 128+140=268, clamped to 255.
   */
  private static int convertYUVtoRGB(int y, int u, int v) {
    int r,g,b;

    r = y + (int)(1.402f*v);
    g = y - (int)(0.344f*u +0.714f*v);
    b = y + (int)(1.772f*u);
    r = r>255? 255 : r<0 ? 0 : r;
    g = g>255? 255 : g<0 ? 0 : g;
    b = b>255? 255 : b<0 ? 0 : b;
    return 0xff000000 | (r<<16) | (g<<8) | b;
  }


}
