/*
 * Shows a captured picture, handed over through the static IMAGE_DATA_EXTRA, with an optional
 * magnifier overlay on the left or right. onResume reads the bitmap and the overlay choice each
 * time the activity comes back. The save button inserts that bitmap through MediaStore and reports
 * the outcome in a toast.
 */
package com.dalvotec.android.over40.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dalvotec.android.over40.R;
import com.dalvotec.android.over40.data.SettingsManager;

public class ImageSaveActivity extends Activity implements View.OnClickListener {
	
	public static Bitmap IMAGE_DATA_EXTRA = null;
	
	private ImageView ivPhoto;
	private Button btnSave;
	private Bitmap bitmap;
	private ImageView ivMagnifierOverlayLeft;
	private ImageView ivMagnifierOverlayRight;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_save);
		
		ivPhoto = (ImageView) findViewById(R.id.ivCapturedImage);
		btnSave = (Button) findViewById(R.id.btnSaveToPhotos);
		ivMagnifierOverlayLeft = (ImageView) findViewById(R.id.ivMagnifierOverlayLeft);
		ivMagnifierOverlayRight = (ImageView) findViewById(R.id.ivMagnifierOverlayRight);
		
		btnSave.setOnClickListener(this);
		
		FlurryAgent.logEvent("Image Frozen");
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read again on each resume, so a bitmap set while the activity was paused is picked up.
		bitmap = IMAGE_DATA_EXTRA;
		ivPhoto.setImageBitmap(bitmap);
		
		//Hide all filters to begin with, and let SettingsManager decide which to display
		ivMagnifierOverlayLeft.setVisibility(View.GONE);
		ivMagnifierOverlayRight.setVisibility(View.GONE);
		
		switch (SettingsManager.getMagnifierOverlayType()) {
			case Left:
				ivMagnifierOverlayLeft.setVisibility(View.VISIBLE);
				break;
			case Right:
				ivMagnifierOverlayRight.setVisibility(View.VISIBLE);
				break;
			default:
				//Do nothing, we've already hidden them.
				break;
		}
	}

	@Override
	public void onClick(View v) {
		
		if (v == btnSave) {
			
			// Only the bitmap is saved, since the overlays are separate views. insertImage returns
			// the new image's URL, or null when the insert fails, which selects the failure toast.
			String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
			
			if (url == null)  {
				Toast.makeText(this, R.string.image_save_gallery_failed, Toast.LENGTH_LONG).show();
			}
			
			else {
				Toast.makeText(this, R.string.image_save_gallery_success, Toast.LENGTH_SHORT).show();
				FlurryAgent.logEvent("Frozen Image Saved");
			}
		}
	}	
}
