/*
 * Shows a fixed screen built from the no_camera layout, with no other logic or input handling.
 */
package com.dalvotec.android.over40.activities;

import android.app.Activity;
import android.os.Bundle;

import com.dalvotec.android.over40.R;

public class NoCameraActivity extends Activity {
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.no_camera);
  }
}
