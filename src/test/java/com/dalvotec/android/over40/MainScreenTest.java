/*
 * Drives the GTE_14 and LT_14 main activities through zoom, camera switching, the torch, overlays,
 * gestures, saving frames, preview sizing, the no-camera path and the menu. Most tests open a
 * screen with open, act through the activity's own listeners, key handlers or dispatched touches,
 * and read back views, SettingsManager values and PhoneCamera.last. SettingsManager values carry
 * from screen to screen within a test, so each test sets what it relies on before opening a
 * screen. Each test starts with a rear camera at index 0 and a front one at index 1.
 */
package com.dalvotec.android.over40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvotec.android.over40.activities.ImageSaveActivity;
import com.dalvotec.android.over40.activities.MainActivityAPI_GTE_14;
import com.dalvotec.android.over40.activities.MainActivityAPI_LT_14;
import com.dalvotec.android.over40.activities.NoCameraActivity;
import com.dalvotec.android.over40.activities.SettingsActivity;
import com.dalvotec.android.over40.data.SettingsManager;
import com.dalvotec.android.over40.data.SettingsManager.MagnifierOverlayType;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Tests that loop over this list check the same behaviour on both activities.
	 */
	private static final List<Class<? extends Activity>> BOTH = Arrays.asList(MainActivityAPI_GTE_14.class,
			MainActivityAPI_LT_14.class);

	@BeforeClass
	public static void servers() throws Exception {
		Host.startServers();
	}

	@Before
	public void cameras() {
		Host.giveCameras(true, true);
	}

	/**
	 * Builds the given activity directly with a launcher intent and runs setup and visible. Unlike
	 * Host.launch it does not resolve the launcher, so either activity can be opened.
	 */
	private static ActivityController<? extends Activity> open(Class<? extends Activity> type) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(type, main).setup().visible();
	}

	private static String zoom(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tvZoomLevel)).getText().toString();
	}

	/**
	 * ShadowCamera records the id of the last Camera.open call. giveCameras adds the rear camera
	 * first, so with both present 0 is rear and 1 is front.
	 */
	private static int lastCamera() {
		return ShadowCamera.getLastOpenedCameraId();
	}

	/**
	 * Builds one MotionEvent from x,y pairs and gives pointer i the id i. For example,
	 * 60,300,260,300 makes two pointers at x 60 and x 260. A trailing odd value is dropped because
	 * pointers is xy.length / 2. For pointer down and up actions the caller shifts the pointer
	 * index into the action.
	 */
	private static void touch(View view, int action, float... xy) {
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(1000, 1100, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Reads, through the drawable's shadow, which resource the ImageView's drawable was created
	 * from, so it can be compared with R.drawable ids.
	 */
	private static int imageOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rearCameraFirstThenTheChosenCameraAndZoomComeBack() {
		for (Class<? extends Activity> type : BOTH) {
			// The rear camera is the stored choice, so opening gives camera 0. With both cameras
			// present, the magnifier click then opens camera 1.
			SettingsManager.setRearCameraDefault(true);
			SettingsManager.setCameraZoomLevel(1);
			ActivityController<? extends Activity> first = open(type);
			assertEquals(0, lastCamera());
			first.get().findViewById(R.id.ivMagnifier).performClick();
			assertEquals(1, lastCamera());
			// One zoom step makes the level differ from the stored 1, so restoring it can be seen.
			first.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
			String level = zoom(first.get());
			// After pause and stop the front camera is the stored choice. The second screen
			// reopens camera 1 and shows the same zoom text.
			first.pause().stop();
			assertFalse(SettingsManager.isRearCameraDefault());

			Activity second = open(type).get();
			assertEquals(1, lastCamera());
			assertEquals(level, zoom(second));
		}
	}

	@Test
	public void zoomBySeekBarVolumeKeysAndPinchWithinItsRange() {
		Activity gte = open(MainActivityAPI_GTE_14.class).get();
		TextureView preview = gte.findViewById(R.id.tvCameraPreview);
		float baseScale = preview.getScaleX();
		assertTrue(baseScale >= 1); // the host handed the laid-out view its surface
		SeekBar bar = gte.findViewById(R.id.sbZoomLevel);
		((SeekBar.OnSeekBarChangeListener) gte).onProgressChanged(bar, 50, true);
		assertEquals("2.8", zoom(gte)); // raw 5.5 shows skewed
		// The preview scale follows the shown level, not the raw one: the base scale times 2.8.
		assertEquals(baseScale * 2.8f, preview.getScaleX(), 0.001f);
		((SeekBar.OnSeekBarChangeListener) gte).onProgressChanged(bar, 75, true);
		assertEquals("6.1", zoom(gte)); // raw 7.75
		gte.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals("7.0", zoom(gte)); // a step of 1 snapped to a whole number
		gte.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertEquals("6.0", zoom(gte));
		((SeekBar.OnSeekBarChangeListener) gte).onProgressChanged(bar, 0, true);
		// From progress 0, a volume-down step cannot go below the lowest level, 1.0.
		gte.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertEquals("1.0", zoom(gte));
		// Twelve steps of 1 from 1.0 would pass 10, so the level stops at 10.0 and the bar sits at
		// its maximum of 100.
		for (int i = 0; i < 12; i++) gte.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals("10.0", zoom(gte));
		assertEquals(100, bar.getProgress());

		// On this screen zoom goes through the camera's own zoom ratios, which PhoneCamera gives
		// as 1x to 4x in half steps.
		Activity lt = open(MainActivityAPI_LT_14.class).get();
		((SeekBar.OnSeekBarChangeListener) lt).onProgressChanged(lt.findViewById(R.id.sbZoomLevel), 33, true);
		// The screen shows 2.0, and the camera's zoom index points at the ratio 200.
		assertEquals("2.0", zoom(lt));
		assertEquals(2, PhoneCamera.last.getParameters().getZoom()); // the index of ratio 200
		((SeekBar.OnSeekBarChangeListener) lt).onProgressChanged(lt.findViewById(R.id.sbZoomLevel), 0, true);
		lt.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals("1.2", zoom(lt)); // a step of 0.4 snapped to a multiple of it
		// Twelve steps from 1.2 would pass 4.0, the camera's highest ratio, so the level stops
		// there.
		for (int i = 0; i < 12; i++) lt.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals("4.0", zoom(lt));

		// Each screen is reset to its lowest zoom. A two-finger pinch then spreads the fingers
		// from 200 to 300 to 450 pixels apart, each move 1.5 times the span before it.
		for (Activity activity : Arrays.asList(gte, lt)) {
			((SeekBar.OnSeekBarChangeListener) activity).onProgressChanged(activity.findViewById(R.id.sbZoomLevel), 0, true);
			View gestures = activity.findViewById(R.id.gestureHackView);
			touch(gestures, MotionEvent.ACTION_DOWN, 60, 300);
			touch(gestures, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 300, 260, 300);
			touch(gestures, MotionEvent.ACTION_MOVE, 10, 300, 310, 300);
			touch(gestures, MotionEvent.ACTION_MOVE, -65, 300, 385, 300);
		}
		assertEquals("1.5", zoom(gte)); // skewed 1 scaled by 1.5
		assertEquals("1.1", zoom(lt)); // one step of 10%
	}

	@Test
	public void magnifierButtonFlipsCamerasOrShowsTheOnlyOne() {
		for (Class<? extends Activity> type : BOTH) {
			// Each pass ends with only a front camera, so both are given back first.
			Host.giveCameras(true, true);
			SettingsManager.setRearCameraDefault(true);
			Activity both = open(type).get();
			// With both cameras the button shows the flip image, and each click opens the other
			// camera.
			assertEquals(R.drawable.camera_flip, imageOf(both, R.id.ivMagnifier));
			both.findViewById(R.id.ivMagnifier).performClick();
			assertEquals(1, lastCamera());
			both.findViewById(R.id.ivMagnifier).performClick();
			assertEquals(0, lastCamera());

			// With only a rear camera the button shows the magnifier image and a click keeps
			// camera 0. With only a front camera it shows the mirror image.
			Host.giveCameras(true, false);
			Activity rearOnly = open(type).get();
			assertEquals(R.drawable.magnifier, imageOf(rearOnly, R.id.ivMagnifier));
			rearOnly.findViewById(R.id.ivMagnifier).performClick();
			assertEquals(0, lastCamera());

			Host.giveCameras(false, true);
			Activity frontOnly = open(type).get();
			assertEquals(R.drawable.mirror, imageOf(frontOnly, R.id.ivMagnifier));
		}
	}

	@Test
	public void torchLightsForTheSetTimeWhileHeldOrUntilTappedAgain() throws Exception {
		for (Class<? extends Activity> type : BOTH) {
			SettingsManager.setRearCameraDefault(true);
			Activity main = open(type).get();
			View torch = main.findViewById(R.id.ivFlashlight);
			TextView remaining = main.findViewById(R.id.tvFlashlightRemainingDuration);

			// Integer.MAX_VALUE is the indefinite duration. A tap turns the torch on and leaves it
			// on and selected, with no countdown shown. The next touch down turns it off.
			SettingsManager.setTorchDuration(Integer.MAX_VALUE);
			touch(torch, MotionEvent.ACTION_DOWN, 1, 1);
			touch(torch, MotionEvent.ACTION_UP, 1, 1);
			assertEquals(Camera.Parameters.FLASH_MODE_TORCH, PhoneCamera.last.getParameters().getFlashMode());
			assertTrue(torch.isSelected());
			assertEquals(View.GONE, remaining.getVisibility());
			touch(torch, MotionEvent.ACTION_DOWN, 1, 1);
			assertEquals(Camera.Parameters.FLASH_MODE_OFF, PhoneCamera.last.getParameters().getFlashMode());

			// A duration of 0 keeps the torch lit only while the finger is down.
			SettingsManager.setTorchDuration(0);
			touch(torch, MotionEvent.ACTION_DOWN, 1, 1);
			assertEquals(Camera.Parameters.FLASH_MODE_TORCH, PhoneCamera.last.getParameters().getFlashMode());
			touch(torch, MotionEvent.ACTION_UP, 1, 1);
			assertEquals(Camera.Parameters.FLASH_MODE_OFF, PhoneCamera.last.getParameters().getFlashMode());

			// The click opens the front camera, which PhoneCamera gives no flash modes. A held
			// touch then shows the vanity overlay until release.
			main.findViewById(R.id.ivMagnifier).performClick();
			touch(torch, MotionEvent.ACTION_DOWN, 1, 1);
			assertEquals(View.VISIBLE, main.findViewById(R.id.ivVanityOverlay).getVisibility());
			touch(torch, MotionEvent.ACTION_UP, 1, 1);
			assertEquals(View.GONE, main.findViewById(R.id.ivVanityOverlay).getVisibility());
		}

		// A 5 second duration shows a countdown starting at 5. idleUntil waits in real time until
		// it reads 4 with the torch still lit, then until the torch turns itself off and the
		// countdown is hidden.
		SettingsManager.setTorchDuration(5);
		SettingsManager.setRearCameraDefault(true);
		Activity main = open(MainActivityAPI_GTE_14.class).get();
		View torch = main.findViewById(R.id.ivFlashlight);
		touch(torch, MotionEvent.ACTION_DOWN, 1, 1);
		TextView remaining = main.findViewById(R.id.tvFlashlightRemainingDuration);
		assertEquals("5", remaining.getText().toString());
		assertTrue(Host.idleUntil(() -> remaining.getText().toString().equals("4")));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, PhoneCamera.last.getParameters().getFlashMode());
		assertTrue(Host.idleUntil(() -> !torch.isSelected()));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, PhoneCamera.last.getParameters().getFlashMode());
		assertEquals(View.GONE, remaining.getVisibility());
	}

	@Test
	public void chosenOverlayShowsOnTheMainAndSavedImageScreens() {
		// Rows are indexed by MagnifierOverlayType ordinal and hold the left and right overlay
		// visibility. The last row has both overlays hidden.
		int[][] shown = { { View.VISIBLE, View.GONE }, { View.GONE, View.VISIBLE }, { View.GONE, View.GONE } };
		for (MagnifierOverlayType type : MagnifierOverlayType.values()) {
			SettingsManager.setMagnifierOverlayType(type);
			// The same setting must show alike on both main screens and on the saved-image screen.
			for (Activity screen : Arrays.asList(open(MainActivityAPI_GTE_14.class).get(),
					open(MainActivityAPI_LT_14.class).get(), Robolectric.setupActivity(ImageSaveActivity.class))) {
				assertEquals(shown[type.ordinal()][0], screen.findViewById(R.id.ivMagnifierOverlayLeft).getVisibility());
				assertEquals(shown[type.ordinal()][1], screen.findViewById(R.id.ivMagnifierOverlayRight).getVisibility());
			}
		}
	}

	@Test
	public void twoFingerTapTogglesControlsAndOneFingerTapFocuses() {
		for (Class<? extends Activity> type : BOTH) {
			SettingsManager.setTwoFingerGestureEnabled(true);
			ActivityController<? extends Activity> controller = open(type);
			Activity main = controller.get();
			View gestures = main.findViewById(R.id.gestureHackView);
			View buttons = main.findViewById(R.id.lvButtonContainer);
			// Pointer index 1 going up, with two pointers down, is the two-finger tap.
			int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			touch(gestures, secondUp, 100, 100, 200, 200);
			// The controls are checked as hidden only after a second of main-looper time. The next
			// tap shows them again at once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(View.INVISIBLE, buttons.getVisibility());
			touch(gestures, secondUp, 100, 100, 200, 200);
			assertEquals(View.VISIBLE, buttons.getVisibility());

			// The controls are hidden again, then the gesture is turned off and the screen
			// resumed. This shows that resuming with the gesture off brings the controls back.
			touch(gestures, secondUp, 100, 100, 200, 200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			SettingsManager.setTwoFingerGestureEnabled(false);
			controller.pause().resume();
			assertEquals(View.VISIBLE, buttons.getVisibility());

			// Focus is set to macro by hand, so the single tap's switch to continuous-picture can
			// be seen.
			Camera.Parameters params = PhoneCamera.last.getParameters();
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
			PhoneCamera.last.setParameters(params);
			touch(gestures, MotionEvent.ACTION_DOWN, 100, 100);
			touch(gestures, MotionEvent.ACTION_UP, 100, 100);
			assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, PhoneCamera.last.getParameters().getFocusMode());
		}
	}

	/** Presses save to photos on the API 8 screen, gives the camera frames and returns their size. */
	private static Camera.Size freeze(Activity main) throws Exception {
		// The app sets this static from the frozen frame. Clearing it first lets the wait below
		// tell a new frame from one left by an earlier call.
		ImageSaveActivity.IMAGE_DATA_EXTRA = null;
		main.findViewById(R.id.ivSaveToPhotos).performClick();
		Camera.Size size = PhoneCamera.last.getParameters().getPreviewSize();
		// An NV21 frame holds a full-size luma plane plus interleaved chroma at a quarter of the
		// pixel count per channel, so 1.5 bytes a pixel. A 176 by 144 preview needs 38016 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		ShadowCamera camera = Shadow.extract(PhoneCamera.last);
		// The preview callback is fed on every poll, so a frame reaches the app whenever it is
		// ready to take one. Only the frame's size matters to the checks.
		assertTrue(Host.idleUntil(() -> {
			camera.invokePreviewCallback(frame);
			return ImageSaveActivity.IMAGE_DATA_EXTRA != null;
		}));
		return size;
	}

	@Test
	public void saveToPhotosFreezesAPreviewFrameAndSavesIt() throws Exception {
		SettingsManager.setRearCameraDefault(true);
		ActivityController<? extends Activity> controller = open(MainActivityAPI_LT_14.class);
		Activity main = controller.get();
		Camera.Size size = freeze(main);
		assertEquals(ImageSaveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(size.height, ImageSaveActivity.IMAGE_DATA_EXTRA.getWidth()); // turned for the 90 degree sensor
		// The save button is enabled again after the frame is handed on.
		assertTrue(main.findViewById(R.id.ivSaveToPhotos).isEnabled());

		Activity save = Robolectric.setupActivity(ImageSaveActivity.class);
		// Saving from the saved-image screen reports success in a toast.
		save.findViewById(R.id.btnSaveToPhotos).performClick();
		assertEquals(save.getString(R.string.image_save_gallery_success), ShadowToast.getTextOfLatestToast());

		// The frame for this press never comes, because the screen pauses first. The following
		// freeze shows that the next save still works on the reopened camera.
		main.findViewById(R.id.ivSaveToPhotos).performClick();
		Host.settle();
		controller.pause().resume(); // the camera is let go before a frame comes
		freeze(main);

		// Only this camera remains, in place of the rear one at 90 degrees.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // a rear sensor at 0 degrees
		freeze(open(MainActivityAPI_LT_14.class).get());
		assertEquals(size.width, ImageSaveActivity.IMAGE_DATA_EXTRA.getWidth()); // as the sensor gives it
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // Canvas copies the crop's pixels
	public void saveFromTheLaunchersScreenFreezesTheZoomedCentre() throws Exception {
		SettingsManager.setRearCameraDefault(true);
		// The stored raw level 5.5 is what progress 50 gives, so the screen shows 2.8 before any
		// change by the user.
		SettingsManager.setCameraZoomLevel(5.5f);
		Activity main = Host.launch().get();
		View preview = main.findViewById(R.id.tvCameraPreview);
		assertEquals("2.8", zoom(main));
		float scale = preview.getScaleX(); // the surface came with the saved zoom
		((SeekBar.OnSeekBarChangeListener) main).onProgressChanged(main.findViewById(R.id.sbZoomLevel), 50, true);
		assertEquals(scale, preview.getScaleX(), 0.001f); // the same level, so the same scale
		main.findViewById(R.id.ivSaveToPhotos).performClick();
		// Saving finishes later, so the test waits in real time until the save screen has been
		// started.
		assertTrue(Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		assertEquals(ImageSaveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Bitmap frozen = ImageSaveActivity.IMAGE_DATA_EXTRA;
		// The frozen image has the preview's size. All four corners and the centre are
		// SCENE_CENTRE, which shows the image was cut from the magnified middle.
		assertEquals(preview.getWidth(), frozen.getWidth());
		assertEquals(preview.getHeight(), frozen.getHeight());
		int right = frozen.getWidth() - 1, bottom = frozen.getHeight() - 1;
		for (int[] xy : new int[][] { { 0, 0 }, { right, 0 }, { 0, bottom }, { right, bottom }, { right / 2, bottom / 2 } }) {
			assertEquals(PhoneTextureView.SCENE_CENTRE, frozen.getPixel(xy[0], xy[1])); // the whole has background corners
		}

		Activity save = Robolectric.setupActivity(ImageSaveActivity.class);
		save.findViewById(R.id.btnSaveToPhotos).performClick();
		assertEquals(save.getString(R.string.image_save_gallery_success), ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertTrue(preview.getScaleX() > scale); // 3.0 magnifies more than 2.8
	}

	@Test
	public void nv21FramesConvertToColours() {
		// Each 2x2 block of a 4x2 frame shares one chroma pair (V first): grey where U and V are
		// centred, red where V is high and U low.
		byte[] frame = { 100, 100, 76, 76, 100, 100, 76, 76, (byte) 128, (byte) 128, (byte) 255, 85 };
		// Pixels 0, 1, 4 and 5 have luma 100 and centred chroma, so each channel equals the luma:
		// 0x64 is 100, with full alpha.
		int[] pixels = MainActivityAPI_LT_14.convertYUV420_NV21toRGB8888(frame, 4, 2);
		for (int i : new int[] { 0, 1, 4, 5 }) assertEquals(0xff646464, pixels[i]);
		for (int i : new int[] { 2, 3, 6, 7 }) assertEquals(Color.rgb(254, 1, 0), pixels[i]);
	}

	@Test
	public void previewSizeIsTheLargestBelowTheViewAfterLayout() {
		for (Class<? extends Activity> type : BOTH) {
			SettingsManager.setRearCameraDefault(true);
			Activity main = open(type).get();
			assertEquals(176, PhoneCamera.last.getParameters().getPreviewSize().width); // no layout yet: the first
			// This camera is opened after layout, so its preview size is chosen against the
			// laid-out view.
			main.findViewById(R.id.ivMagnifier).performClick();
			View preview = main.findViewById(type == MainActivityAPI_LT_14.class ? R.id.svCameraPreview : R.id.tvCameraPreview);
			assertTrue(preview.getWidth() > 176 && preview.getWidth() <= 320);
			assertEquals(176, PhoneCamera.last.getParameters().getPreviewSize().width); // 320 is not below the view
		}
	}

	@Test
	public void noCameraOpensNoCameraScreen() {
		for (Class<? extends Activity> type : BOTH) {
			Host.giveCameras(false, false);
			ActivityController<? extends Activity> controller = open(type);
			// With no camera, the main screen finishes itself during setup and starts the
			// no-camera screen.
			assertTrue(controller.get().isFinishing());
			Intent next = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals(NoCameraActivity.class.getName(), next.getComponent().getClassName());
			// Running the controller to destroy tears the finished activity down before the next
			// pass.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void menuItemOpensSettings() {
		Activity main = open(MainActivityAPI_GTE_14.class).get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The options menu has exactly one item, and selecting it starts the settings screen.
		assertEquals(1, menu.size());
		main.onOptionsItemSelected(menu.getItem(0));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
	}
}
