/*
 * Checks the app against the web service run by Host: device registration and its stored GUID, the
 * disable_ads product hiding ads, the server's about page and feedback address, the developer
 * message thumbnail and its screen, purchase verification, and how server errors and a failed
 * registration reach callers. Manager calls hand their answer to an onComplete or onError listener
 * that fills an AtomicReference, and each test asserts that Host.idleUntil returns true once that
 * reference is set. Tests that change what is served through Host.serve count on the @After step
 * to load Host.DATA again for the next test.
 */
package com.dalvotec.android.over40;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalvotec.android.over40.activities.AboutUsActivity;
import com.dalvotec.android.over40.activities.HtmlMessageActivity;
import com.dalvotec.android.over40.activities.SettingsActivity;
import com.dalvotec.android.over40.data.SettingsManager;
import com.dalvotec.android.over40.data.iSupportWebServiceManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	@BeforeClass
	public static void servers() throws Exception {
		Host.startServers();
	}

	@After
	public void defaultData() throws Exception {
		// Runs after every test, so served data changed by one test cannot leak into the next.
		Host.webService.load(Host.DATA);
	}

	private static SharedPreferences managerPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(iSupportWebServiceManager.class.getName(),
				Context.MODE_PRIVATE);
	}

	@Test
	public void firstStartRegistersAndKeepsTheGuid() throws Exception {
		assertTrue(Host.idleUntil(() -> managerPrefs().getString("device_guid", null) != null));
		String guid = managerPrefs().getString("device_guid", null);
		// Initializing again must reuse the stored GUID rather than register a second time.
		iSupportWebServiceManager.initializeManager(RuntimeEnvironment.getApplication());
		AtomicReference<Boolean> answer = new AtomicReference<Boolean>();
		iSupportWebServiceManager.getWebServiceManager().isProductEnabled("disable_ads").onComplete(answer::set);
		assertTrue(Host.idleUntil(() -> answer.get() != null));
		assertTrue(answer.get());
		assertEquals(guid, managerPrefs().getString("device_guid", null));
		long registrations = ShadowLog.getLogsForTag("iSupportWebServiceManager").stream()
				.filter(log -> log.msg.contains("device_guid")).count();
		// Exactly one logged registration carrying device_guid shows that the second
		// initialization did not register again.
		assertEquals(1, registrations);
	}

	@Test
	public void adsFollowTheServersDisableAdsProduct() throws Exception {
		Host.giveCameras(true, true);
		// With the default data ads end up disabled, so the ad view must be INVISIBLE and the
		// button to disable ads GONE.
		assertTrue(Host.idleUntil(() -> !SettingsManager.getAreAdsEnabled()));
		Activity main = Host.launch().get();
		Host.settle();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.amAdDisplay).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btnDisableAds).getVisibility());

		Host.serve("products", "message");
		// Both managers are initialized again after the served data changes, so their state is
		// read anew; the test then expects ads to be enabled.
		iSupportWebServiceManager.initializeManager(RuntimeEnvironment.getApplication());
		SettingsManager.initializeManager(RuntimeEnvironment.getApplication());
		assertTrue(Host.idleUntil(() -> SettingsManager.getAreAdsEnabled()));
		Activity again = Host.launch().get();
		Host.settle();
		assertEquals(View.VISIBLE, again.findViewById(R.id.amAdDisplay).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.btnDisableAds).getVisibility());
	}

	@Test
	public void serverDefaultsOverrideAboutAndFeedback() throws Exception {
		assertTrue(Host.idleUntil(() -> SettingsManager.getDeveloperEmail().equals("developer@example.com")));
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.btnAboutUs).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		ShadowWebView info = shadowOf((WebView) aboutUs.findViewById(R.id.wvInfo));
		// The about page URL is the server's base URL followed by info/?app=over40.
		assertEquals(Host.webService.getBaseUrl() + "info/?app=over40", info.getLastLoadedUrl());

		settings.findViewById(R.id.btnFeedback).performClick();
		Intent feedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		// The feedback mail goes to the address the server gave, which the first line waited for.
		assertArrayEquals(new String[] { "developer@example.com" }, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void developerMessageShakesOpensAndClosesWithBack() throws Exception {
		Host.giveCameras(true, true);
		Activity main = Host.launch().get();
		View thumbnail = main.findViewById(R.id.ivMessageThumbnail);
		assertTrue(Host.idleUntil(() -> thumbnail.getVisibility() == View.VISIBLE));
		// A running animation on the thumbnail marks a message that shakes.
		assertNotNull(thumbnail.getAnimation());
		thumbnail.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		HtmlMessageActivity message = Robolectric.buildActivity(HtmlMessageActivity.class, open).setup().visible().get();
		WebView content = message.findViewById(R.id.wvMessageContent);
		// The message HTML is loaded with a base URL, and the text must appear in that loaded
		// data.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("News from the developer"));
		int screenWidth = message.getResources().getDisplayMetrics().widthPixels;
		// The WebView's width is 80% of the screen width, allowing 1 pixel for rounding; for
		// example 480 pixels gives 384.
		assertEquals(Math.round(screenWidth * 0.8f), ((RelativeLayout.LayoutParams) content.getLayoutParams()).width, 1);

		HtmlMessageActivity.OpenInBrowserClient links = message.new OpenInBrowserClient();
		// A link to the message's own base URL stays in the WebView (false), while another URL
		// below opens the browser and finishes the screen.
		assertFalse(links.shouldOverrideUrlLoading(content, HtmlMessageActivity.EXTRA_MESSAGE.htmlBase));
		message.onBackPressed();
		// Advancing the main looper by one second runs any work the back press delayed before
		// finishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(message.isFinishing());

		HtmlMessageActivity other = Robolectric.buildActivity(HtmlMessageActivity.class, open).setup().get();
		assertTrue(other.new OpenInBrowserClient().shouldOverrideUrlLoading(content, "http://example.com/elsewhere"));
		Intent browser = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(other.isFinishing());

		HtmlMessageActivity.EXTRA_MESSAGE = null; // the process was killed while the app was away
		HtmlMessageActivity.EXTRA_THUMBNAIL = null;
		// With the static message gone, the screen finishes during onCreate, so only create() is
		// called.
		assertTrue(Robolectric.buildActivity(HtmlMessageActivity.class, open).create().get().isFinishing());
	}

	@Test
	public void stillMessageShowsAndOpens() throws Exception {
		Host.serve("message.shakes");
		Host.giveCameras(true, true);
		Activity main = Host.launch().get();
		View thumbnail = main.findViewById(R.id.ivMessageThumbnail);
		assertTrue(Host.idleUntil(() -> thumbnail.getVisibility() == View.VISIBLE));
		thumbnail.performClick();
		// Here the thumbnail only has to show and open HtmlMessageActivity; no animation is
		// checked.
		assertEquals(HtmlMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noThumbnailWithNewsOffOrNoMessage() throws Exception {
		Host.giveCameras(true, true);
		SettingsManager.setAllowDeveloperNews(false);
		Activity quiet = Host.launch().get();
		Host.settle();
		// With developer news turned off, the thumbnail stays GONE even though a message is
		// served.
		assertEquals(View.GONE, quiet.findViewById(R.id.ivMessageThumbnail).getVisibility());

		Host.serve("message");
		SettingsManager.setAllowDeveloperNews(true);
		Activity none = Host.launch().get();
		Host.settle();
		// Even with news allowed again, the thumbnail must stay GONE with the data served after
		// Host.serve("message").
		assertEquals(View.GONE, none.findViewById(R.id.ivMessageThumbnail).getVisibility());
	}

	@Test
	public void purchaseVerificationIsRefused() throws Exception {
		AtomicReference<Boolean> verified = new AtomicReference<Boolean>();
		iSupportWebServiceManager.getWebServiceManager().verifyPurchase("{\"productId\":\"disable_ads\"}", "signature")
				.onComplete(verified::set);
		assertTrue(Host.idleUntil(() -> verified.get() != null));
		// The manager must report the purchase as not verified.
		assertFalse(verified.get());
	}

	@Test
	public void serverErrorsReachTheErrorListeners() throws Exception {
		assertTrue(Host.idleUntil(() -> managerPrefs().getString("device_guid", null) != null));
		// Overwriting the stored GUID with one the server does not know makes the next call fail.
		managerPrefs().edit().putString("device_guid", "not-registered").commit();
		AtomicReference<String> error = new AtomicReference<String>();
		iSupportWebServiceManager.getWebServiceManager().isProductEnabled("disable_ads").onError(error::set);
		assertTrue(Host.idleUntil(() -> error.get() != null));
		assertEquals("Unknown device", error.get()); // told in chunks, with no length beforehand
	}

	@Test
	public void failedRegistrationLeavesLaterCallsAnswering() throws Exception {
		assertTrue(Host.idleUntil(() -> managerPrefs().getString("device_guid", null) != null));
		Host.serve("app_identifier"); // register_device answers 404
		// Removing the GUID makes the next initialization register again, which now fails.
		managerPrefs().edit().remove("device_guid").commit();
		iSupportWebServiceManager.initializeManager(RuntimeEnvironment.getApplication());
		AtomicReference<Boolean> answer = new AtomicReference<Boolean>();
		iSupportWebServiceManager.getWebServiceManager().isProductEnabled("disable_ads").onComplete(answer::set);
		assertTrue(Host.idleUntil(() -> answer.get() != null));
		// After the failed registration the call still answers, with false, instead of leaving its
		// listener waiting.
		assertFalse(answer.get());
	}
}
