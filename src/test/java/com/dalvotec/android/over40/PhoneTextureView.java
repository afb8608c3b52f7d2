package com.dalvotec.android.over40;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * The device's part of the camera preview, which a phone's renderer plays for a TextureView: once
 * the view is attached and laid out it hands the listener a SurfaceTexture, and getBitmap() returns
 * what the camera sees at the view's size. The host's scene is the middle half of each side in
 * SCENE_CENTRE on a SCENE_BACKGROUND, so a crop of the middle can be told from the whole.
 */
@Implements(TextureView.class)
public class PhoneTextureView extends ShadowView {
	public static final int SCENE_BACKGROUND = Color.BLUE, SCENE_CENTRE = Color.YELLOW;

	@RealObject
	private TextureView view;
	private SurfaceTexture surface;

	@Implementation
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
		if (surface == null && width > 0 && height > 0 && view.isAttachedToWindow() && listener != null) {
			surface = new SurfaceTexture(0);
			listener.onSurfaceTextureAvailable(surface, width, height);
		}
	}

	@Implementation
	protected boolean isAvailable() {
		return surface != null;
	}

	@Implementation
	protected SurfaceTexture getSurfaceTexture() {
		return surface;
	}

	@Implementation
	protected Bitmap getBitmap() {
		if (surface == null) return null;
		int width = view.getWidth(), height = view.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean middle = x >= width / 4 && x < width * 3 / 4 && y >= height / 4 && y < height * 3 / 4;
				pixels[y * width + x] = middle ? SCENE_CENTRE : SCENE_BACKGROUND;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
