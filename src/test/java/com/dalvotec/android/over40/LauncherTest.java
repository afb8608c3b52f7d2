/*
 * Checks that the launcher intent resolves to the app's main screen and that the screen's controls
 * show. The servers start once per class before any test, so the app finds the web service stub's
 * base URL. Both cameras are given before launching, because with no camera the main screen sends
 * the user to another screen.
 */
package com.dalvotec.android.over40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalvotec.android.over40.activities.MainActivityAPI_GTE_14;
import com.dalvotec.android.over40.application.Over40Application;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@BeforeClass
	public static void servers() throws Exception {
		Host.startServers();
	}

	@Test
	public void launcherOpensTheMainScreenWithItsControls() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Over40Application);
		Host.giveCameras(true, true);
		Activity main = Host.launch().get();
		assertTrue(main instanceof MainActivityAPI_GTE_14);
		// Each control must be VISIBLE; findViewById returning null for a missing id fails the
		// test with an exception.
		for (int id : new int[] { R.id.ivMagnifier, R.id.ivSaveToPhotos, R.id.ivSettings, R.id.ivFlashlight,
				R.id.sbZoomLevel, R.id.tvZoomLevel, R.id.btnFacebookShare, R.id.btnTwitterShare }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
	}
}
