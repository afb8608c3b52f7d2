/*
 * Shows the app's settings and saves each change to SettingsManager as soon as the control
 * changes. onCreate binds the views and listeners and tags each magnifier button with its overlay
 * type. onResume calls updateSettingsDisplay, which reads the overlay type, news toggle,
 * two-finger toggle and torch duration back from SettingsManager into the controls. The toggle
 * callbacks save and then redraw, the magnifier buttons save their tag, and the other two buttons
 * open the about screen or an email composer.
 */
package com.dalvotec.android.over40.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.dalvotec.android.over40.R;
import com.dalvotec.android.over40.data.SettingsManager;
import com.dalvotec.android.over40.data.SettingsManager.MagnifierOverlayType;

import java.util.Arrays;

public class SettingsActivity extends Activity implements View.OnClickListener,
SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
  
  /**
   * Torch durations offered by the seek bar, indexed by its progress: progress 0 maps to 0 and
   * progress 3 to 20. The array holds boxed Integers so that Arrays.asList gives a List<Integer>,
   * which updateSettingsDisplay searches with indexOf to place the bar.
   */
  private final static Integer[] FLASHLIGHT_DURATIONS = {
    0,
    5,
    10,
    20,
    30,
    45,
    60,
    Integer.MAX_VALUE
  };
  
  Button btnAboutUs;
  Button btnMagnifierLeft;
  Button btnMagnifierRight;
  Button btnMagnifierFullScreen;
  Button btnSendFeedback;
  SeekBar sbFlashlightDuration;
  TextView tvFlashlightDuration;
  TextView tvAllowNewsTitle;
  TextView tvEnableTwoFingerTitle;
  ToggleButton tbAllowNews;
  ToggleButton tbEnableTwoFinger;
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.settings);

    btnAboutUs = (Button)findViewById(R.id.btnAboutUs);
    btnMagnifierLeft = (Button)findViewById(R.id.btnMagnifierLeft);
    btnMagnifierRight = (Button)findViewById(R.id.btnMagnifierRight);
    btnMagnifierFullScreen = (Button)findViewById(R.id.btnMagnifierFullscreen);
    tvFlashlightDuration = (TextView)findViewById(R.id.tvFlashlightDuration);
    sbFlashlightDuration = (SeekBar)findViewById(R.id.sbFlashlightDuration);
    tvAllowNewsTitle = (TextView)findViewById(R.id.tvDeveloperNews);
    tvEnableTwoFingerTitle = (TextView)findViewById(R.id.tvTwoFinger);
    tbAllowNews = (ToggleButton)findViewById(R.id.tbAllowNews);
    tbEnableTwoFinger = (ToggleButton)findViewById(R.id.tbEnableTwoFinger);
    btnSendFeedback = (Button)findViewById(R.id.btnFeedback);
    
    btnAboutUs.setOnClickListener(this);
    btnMagnifierLeft.setOnClickListener(this);
    btnMagnifierRight.setOnClickListener(this);
    btnMagnifierFullScreen.setOnClickListener(this);
    sbFlashlightDuration.setOnSeekBarChangeListener(this);
    tbAllowNews.setOnCheckedChangeListener(this);
    tbEnableTwoFinger.setOnCheckedChangeListener(this);
    btnSendFeedback.setOnClickListener(this);

    // The tag carries each button's overlay type, so onClick can save it with a cast and
    // updateSettingsDisplay can match the stored type against it.
    btnMagnifierLeft.setTag(MagnifierOverlayType.Left);
    btnMagnifierRight.setTag(MagnifierOverlayType.Right);
    btnMagnifierFullScreen.setTag(MagnifierOverlayType.Fullscreen);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    updateSettingsDisplay();
  }
  
  private void updateSettingsDisplay() {
    MagnifierOverlayType type = SettingsManager.getMagnifierOverlayType();

    // Set the buttons selected state.
    for (Button b : Arrays.asList(btnMagnifierLeft, btnMagnifierRight, btnMagnifierFullScreen)) {
      // Enum constants are single instances, so == selects only the button whose tag is the stored
      // type and deselects the other two.
      b.setSelected(b.getTag() == type);
    }
    
    // Set developer news
    tbAllowNews.setChecked(SettingsManager.getAllowDeveloperNews());
    // setChecked only notifies onCheckedChanged when the state actually differs, so redrawing from
    // stored values does not save again or loop.
    tbEnableTwoFinger.setChecked(SettingsManager.isTwoFingerGestureEnabled());

    tvAllowNewsTitle.setText(SettingsManager.getAllowDeveloperNews() ? 
        R.string.settings_developer_news_title_on :
          R.string.settings_developer_news_title_off);
    
    tvEnableTwoFingerTitle.setText(SettingsManager.isTwoFingerGestureEnabled() ?
        R.string.settings_two_finger_title_on :
          R.string.settings_two_finger_title_off);
    
    // Set flashlight duration.
    int duration = SettingsManager.getTorchDuration();
    // indexOf compares the autoboxed duration by value, so a stored 20 gives index 3.
    int index = Arrays.asList(FLASHLIGHT_DURATIONS).indexOf(duration);
    
    sbFlashlightDuration.setProgress(index);
    // The listener is called directly so the label matches the restored position; it also writes
    // the same duration back to SettingsManager.
    onProgressChanged(sbFlashlightDuration, index, false /* Not by user */);
  }
  
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Each toggle saves its new state, logs an on or off event through FlurryAgent, and redraws so
    // the title text matches the saved value.
    if (buttonView == tbAllowNews) {
      SettingsManager.setAllowDeveloperNews(isChecked);
      // For developer news enabling / disabling
      if (isChecked) {
        FlurryAgent.logEvent("Developer News Turned On");
      } else {
        FlurryAgent.logEvent("Developer News Turned Off");
      }
      updateSettingsDisplay();
    }
    
    if (buttonView == tbEnableTwoFinger) {
      SettingsManager.setTwoFingerGestureEnabled(isChecked);
      // For two finger gesture enabling / disabling
      if (isChecked) {
        FlurryAgent.logEvent("Two Finger Turned On");
      } else {
        FlurryAgent.logEvent("Two Finger Turned Off");
      }
      updateSettingsDisplay();
    }
  }  
  
  /**
   * The label is chosen by position. Progress 0 shows the instant text and the bar's maximum shows
   * the indefinite text. Any value in between formats the mapped seconds, so progress 2 reads as
   * 10. The duration is saved whether the user or updateSettingsDisplay made the change.
   */
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (progress == 0) {
      tvFlashlightDuration.setText(R.string.settings_flashlight_instant);
    } else if (progress == seekBar.getMax()) {
      tvFlashlightDuration.setText(R.string.settings_flashlight_indefinite);
    } else {
      tvFlashlightDuration.setText(getResources().getString(
          R.string.settings_flashlight_seconds, FLASHLIGHT_DURATIONS[progress]));
    }
    
    SettingsManager.setTorchDuration(FLASHLIGHT_DURATIONS[progress]);
  }
  
  public void onStartTrackingTouch(SeekBar seekBar) {
  }
  
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
  
  public void onClick(View v) {
    if (v == btnAboutUs) {
      Intent aboutIntent = new Intent(this, AboutUsActivity.class);
      startActivity(aboutIntent);
    }
    
    // All three buttons are cleared first so that only the clicked one ends up selected. Its tag
    // is saved at once as the new overlay type.
    if (v == btnMagnifierLeft || v == btnMagnifierRight || v == btnMagnifierFullScreen) {
      // Reset the previous selection
      btnMagnifierLeft.setSelected(false);
      btnMagnifierRight.setSelected(false);
      btnMagnifierFullScreen.setSelected(false);
      
      v.setSelected(true);
      SettingsManager.setMagnifierOverlayType((MagnifierOverlayType)v.getTag());
    }
    
    if (v == btnSendFeedback) {
        // Any app that handles ACTION_SEND with text/plain can compose the message; EXTRA_EMAIL
        // takes an array, so the developer address goes in as a one-element array.
        Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
        feedbackIntent.setType("text/plain");
        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { SettingsManager.getDeveloperEmail() });
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject));
        
        try {
          startActivity(feedbackIntent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(this, R.string.settings_feedback_no_email, Toast.LENGTH_LONG).show();
        }
    }
  }
}
