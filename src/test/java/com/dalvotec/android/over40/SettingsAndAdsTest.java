/*
 * Covers the settings screen, the about page, the ad banner and the ad-removal purchase. The web
 * service stub serves the app's data, and IabHelper.answerPaid chooses how purchases come back.
 * Servers start once per class. After each test the stub reloads its default data and the paid
 * answer is cleared, so one test's changes do not reach the next. Background fetches and billing
 * answers arrive after the calls that start them return, so tests wait with Host.idleUntil or
 * settle.
 */
package com.dalvotec.android.over40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Inventory;
import com.dalvotec.android.over40.activities.AboutUsActivity;
import com.dalvotec.android.over40.activities.DisableAdsActivity;
import com.dalvotec.android.over40.activities.MainActivityAPI_LT_14;
import com.dalvotec.android.over40.activities.SettingsActivity;
import com.dalvotec.android.over40.data.SettingsManager;
import com.dalvotec.android.over40.data.SettingsManager.MagnifierOverlayType;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAdsTest {
	@BeforeClass
	public static void servers() throws Exception {
		Host.startServers();
	}

	@After
	public void defaults() throws Exception {
		Host.webService.load(Host.DATA);
		IabHelper.answerPaid(null);
	}

	/** The server switches no products on, so the ads follow the user's own setting. */
	private static void adsOffAtServer() throws Exception {
		// Removing the message and products keys serves the default data with an empty products
		// list.
		Host.serve("products", "message");
		// Initializing again makes the manager fetch the newly served data rather than keep what
		// it read before.
		SettingsManager.initializeManager(RuntimeEnvironment.getApplication());
		// The fetch completes in the background, so this polls until ads read as enabled.
		assertTrue(Host.idleUntil(() -> SettingsManager.getAreAdsEnabled()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsShowStoredValuesAndSaveEachChange() {
		SettingsManager.setMagnifierOverlayType(MagnifierOverlayType.Right);
		SettingsManager.setTorchDuration(20);
		SettingsManager.setAllowDeveloperNews(false);
		Host.giveCameras(true, true);
		Activity main = Robolectric.buildActivity(MainActivityAPI_LT_14.class).setup().get();
		main.findViewById(R.id.ivSettings).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
		// Settings is built from the intent the main screen started, so any extras in it reach the
		// screen.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

		assertTrue(settings.findViewById(R.id.btnMagnifierRight).isSelected());
		assertFalse(settings.findViewById(R.id.btnMagnifierLeft).isSelected());
		SeekBar torch = settings.findViewById(R.id.sbFlashlightDuration);
		// 20 seconds sits at progress 3 of the duration bar. Below, progress 0 is instant, 5 is 45
		// seconds, and 7 is indefinite, stored as Integer.MAX_VALUE.
		assertEquals(3, torch.getProgress());
		assertEquals("20 seconds", text(settings, R.id.tvFlashlightDuration));
		assertFalse(((ToggleButton) settings.findViewById(R.id.tbAllowNews)).isChecked());
		assertEquals(settings.getString(R.string.settings_developer_news_title_off), text(settings, R.id.tvDeveloperNews));
		assertEquals(settings.getString(R.string.settings_two_finger_title_on), text(settings, R.id.tvTwoFinger));

		settings.findViewById(R.id.btnMagnifierFullscreen).performClick();
		assertEquals(MagnifierOverlayType.Fullscreen, SettingsManager.getMagnifierOverlayType());
		assertTrue(settings.findViewById(R.id.btnMagnifierFullscreen).isSelected());
		assertFalse(settings.findViewById(R.id.btnMagnifierRight).isSelected());

		torch.setProgress(0);
		assertEquals(0, SettingsManager.getTorchDuration());
		assertEquals(settings.getString(R.string.settings_flashlight_instant), text(settings, R.id.tvFlashlightDuration));
		torch.setProgress(7);
		assertEquals(Integer.MAX_VALUE, SettingsManager.getTorchDuration());
		assertEquals(settings.getString(R.string.settings_flashlight_indefinite), text(settings, R.id.tvFlashlightDuration));
		torch.setProgress(5);
		assertEquals(45, SettingsManager.getTorchDuration());

		settings.findViewById(R.id.tbAllowNews).performClick();
		assertTrue(SettingsManager.getAllowDeveloperNews());
		assertEquals(settings.getString(R.string.settings_developer_news_title_on), text(settings, R.id.tvDeveloperNews));
		settings.findViewById(R.id.tbEnableTwoFinger).performClick();
		assertFalse(SettingsManager.isTwoFingerGestureEnabled());
		assertEquals(settings.getString(R.string.settings_two_finger_title_off), text(settings, R.id.tvTwoFinger));

		settings.findViewById(R.id.btnAboutUs).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.btnFeedback).performClick();
		Intent feedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertEquals(settings.getString(R.string.settings_feedback_subject), feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		// With activity checking on, a send intent that nothing handles cannot start, so the
		// screen shows the no-email toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		settings.findViewById(R.id.btnFeedback).performClick();
		assertEquals(settings.getString(R.string.settings_feedback_no_email), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void overlayTypeIsStoredAndReadBack() {
		for (MagnifierOverlayType type : MagnifierOverlayType.values()) {
			SettingsManager.setMagnifierOverlayType(type);
			assertEquals(type, SettingsManager.getMagnifierOverlayType());
		}
	}

	@Test
	public void aboutLoadsTheBundledPageWithJavaScript() throws Exception {
		// Waits until the background fetch has set the developer email from the default data.
		assertTrue(Host.idleUntil(() -> SettingsManager.getDeveloperEmail().equals("developer@example.com")));
		// With no about URL set, the screen loads the bundled asset page.
		SettingsManager.setAboutURL(null);
		Activity about = Robolectric.setupActivity(AboutUsActivity.class);
		WebView info = about.findViewById(R.id.wvInfo);
		assertEquals("file:///android_asset/info.html", shadowOf(info).getLastLoadedUrl());
		assertTrue(info.getSettings().getJavaScriptEnabled());
		// The asset must exist, and its first byte is read to show it is not empty.
		assertTrue(about.getAssets().open("info.html").read() > 0);
	}

	@Test
	public void adsShowUntilRemovedAndFollowTheSetting() throws Exception {
		adsOffAtServer();
		Host.giveCameras(true, true);
		Activity main = Robolectric.buildActivity(MainActivityAPI_LT_14.class).setup().visible().get();
		View ad = main.findViewById(R.id.amAdDisplay);
		View disable = main.findViewById(R.id.btnDisableAds);
		// settle lets the ad load run before the checks.
		Host.settle();
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.VISIBLE, disable.getVisibility());
		// The test sees the load request through messages logged under the AdView tag.
		assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(log -> log.msg.equals("loadAd")));

		// Toggling ads off hides the ad, removes the disable button, zeroes the ad's height and
		// stops loading. Toggling on shows the ad again.
		main.findViewById(R.id.btnToggleAds).performClick();
		Host.settle();
		assertFalse(SettingsManager.getAreAdsEnabled());
		assertEquals(View.INVISIBLE, ad.getVisibility());
		assertEquals(View.GONE, disable.getVisibility());
		assertEquals(0, ad.getLayoutParams().height);
		assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(log -> log.msg.equals("stopLoading")));

		main.findViewById(R.id.btnToggleAds).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, ad.getVisibility());

		disable.performClick();
		assertEquals(DisableAdsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidPurchaseShowsTheErrorAndStays() throws Exception {
		DisableAdsActivity buy = Robolectric.setupActivity(DisableAdsActivity.class);
		// The pitch is loaded as HTML data, and its text is checked.
		assertTrue(shadowOf((WebView) buy.findViewById(R.id.wvAdsPitch)).getLastLoadData().data.contains("Remove the ads"));
		View buyNow = buy.findViewById(R.id.btnBuyNow);
		// Buy now stays disabled until billing setup finishes.
		assertTrue(Host.idleUntil(() -> buyNow.isEnabled()));
		buyNow.performClick();
		// A progress dialog shows while the purchase runs. With no paid answer set, the purchase
		// comes back unpaid: the dialog closes, an error toast shows and the screen stays open.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Host.settle();
		assertFalse(progress.isShowing());
		assertEquals(buy.getString(R.string.disable_ads_purchase_error, "The purchase was not paid."),
				ShadowToast.getTextOfLatestToast());
		assertFalse(buy.isFinishing());
	}

	@Test
	public void paidPurchaseRemovesAdsAndConsumesTheTestProduct() throws Exception {
		adsOffAtServer();
		// The next purchase comes back paid for this product id. The test then checks that the app
		// consumed it.
		IabHelper.answerPaid("android.test.purchased");
		DisableAdsActivity buy = Robolectric.setupActivity(DisableAdsActivity.class);
		assertTrue(Host.idleUntil(() -> buy.findViewById(R.id.btnBuyNow).isEnabled()));
		buy.findViewById(R.id.btnBuyNow).performClick();
		Host.settle();
		assertEquals(buy.getString(R.string.disable_ads_purchase_success), ShadowToast.getTextOfLatestToast());
		assertTrue(buy.isFinishing());
		assertFalse(SettingsManager.getAreAdsEnabled());
		// owned queries the inventory again, so the product's absence shows it was consumed.
		assertFalse(owned().hasPurchase("android.test.purchased"));
	}

	@Test
	public void leftoverTestPurchaseIsConsumedOnceBillingIsSetUp() throws Exception {
		IabHelper.answerPaid("android.test.purchased");
		// A purchase made away from the ad-removal screen leaves the test product owned. Opening
		// that screen sets up billing, which consumes the product.
		new IabHelper(RuntimeEnvironment.getApplication()).launchPurchaseFlow(null, "disable_ads", 1, (result, info) -> { }, "");
		Host.settle();
		assertTrue(owned().hasPurchase("android.test.purchased"));
		Robolectric.setupActivity(DisableAdsActivity.class);
		Host.settle();
		assertFalse(owned().hasPurchase("android.test.purchased"));
	}

	/**
	 * Queries the inventory asynchronously and waits up to ten seconds. Returns null if no answer
	 * came in that time.
	 */
	private static Inventory owned() throws InterruptedException {
		AtomicReference<Inventory> inventory = new AtomicReference<Inventory>();
		new IabHelper(RuntimeEnvironment.getApplication()).queryInventoryAsync((result, inv) -> inventory.set(inv));
		Host.idleUntil(() -> inventory.get() != null);
		return inventory.get();
	}
}
