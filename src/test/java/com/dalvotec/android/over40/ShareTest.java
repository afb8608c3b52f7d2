/*
 * Drives the Facebook and Twitter share flows under Robolectric. share() starts the main screen
 * after Host.giveCameras, presses a share button, feeds camera preview frames until the main
 * screen starts a share screen, then builds that screen and waits for its attachment picture. Each
 * test first declines the login dialog and checks that the screen finishes, then opens a new share
 * screen, goes through a failed login, a retry and a good login, and posts text. answer() and
 * title() act on the dialog shown last, so their calls must follow the order in which the screens
 * raise dialogs.
 */
package com.dalvotec.android.over40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvotec.android.over40.activities.FacebookShareActivity;
import com.dalvotec.android.over40.activities.MainActivityAPI_LT_14;
import com.dalvotec.android.over40.activities.TwitterShareActivity;
import com.facebook.Session;
import com.facebook.SessionState;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Runs once for the class, before any test, so both tests use the same servers.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		Host.startServers();
	}

	/** Presses a share button on the main screen and opens the share screen it asks for. */
	private static <T extends Activity> T share(int button, Class<T> type, int attachment) throws Exception {
		Host.giveCameras(true, true);
		Activity main = Robolectric.buildActivity(MainActivityAPI_LT_14.class).setup().visible().get();
		main.findViewById(button).performClick();
		// The frame is sized from the preview size of the camera the app opened last, so it
		// matches what the app expects.
		Camera.Size size = PhoneCamera.last.getParameters().getPreviewSize();
		ShadowCamera camera = Shadow.extract(PhoneCamera.last);
		assertTrue(Host.idleUntil(() -> {
			// A preview frame is YUV 4:2:0 at 12 bits per pixel, so 640x480 gives 640*480*3/2 =
			// 460800 bytes; a frame is fed each time the condition is checked.
			camera.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
			// Peek leaves the intent queued, so the getNextStartedActivity call below can still
			// take it.
			return shadowOf(main).peekNextStartedActivity() != null;
		}));
		// Taking the intent removes it from the queue, so a later call of share() sees only the
		// activity it starts itself.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), open.getComponent().getClassName());
		// Building with the intent hands the share screen the extras the main screen put in it.
		T screen = Robolectric.buildActivity(type, open).setup().get();
		// The attachment drawable is set only once the screen has made its picture from the frame,
		// so posting before this would find no picture.
		assertTrue(Host.idleUntil(() -> ((ImageView) screen.findViewById(attachment)).getDrawable() != null));
		return screen;
	}

	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs the work the click posted to the main looper, such as showing the next dialog, so a
		// following title() check sees it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void title(Activity activity, int title) {
		// Compares the text of the string resource with the title of the dialog shown last, so it
		// must be called before any later dialog appears.
		assertEquals(activity.getString(title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void facebookLogsInAsksToPublishAndPosts() throws Exception {
		FacebookShareActivity declined = share(R.id.btnFacebookShare, FacebookShareActivity.class, R.id.ivFBAttachment);
		title(declined, R.string.facebook_login_request_title);
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Declining the login request finishes the share screen, so the rest of the test needs a
		// new one.
		assertTrue(declined.isFinishing());

		FacebookShareActivity screen = share(R.id.btnFacebookShare, FacebookShareActivity.class, R.id.ivFBAttachment);
		screen.findViewById(R.id.btnFBPost).performClick(); // no right to publish yet
		assertFalse(screen.isFinishing());
		// Calls the screen's session callback directly with a CLOSED state and an exception, which
		// stands for a login that failed and must raise the failure dialog.
		screen.call(null, SessionState.CLOSED, new Exception("login failed"));
		title(screen, R.string.facebook_login_failed_title);
		// Accepting the failure dialog leads back to the login request dialog, which is checked
		// and accepted next.
		answer(DialogInterface.BUTTON_POSITIVE);
		title(screen, R.string.facebook_login_request_title);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The login counts as done only when the active session holds the publish_stream
		// permission.
		assertTrue(Host.idleUntil(() -> Session.getActiveSession() != null
				&& Session.getActiveSession().getPermissions().contains("publish_stream")));
		assertEquals(screen.getString(R.string.facebook_app_id), Session.getActiveSession().getApplicationId());

		((EditText) screen.findViewById(R.id.etFBContent)).setText("Small print, made big");
		screen.findViewById(R.id.btnFBPost).performClick();
		// A post with the right to publish finishes the screen at once; the caption must appear in
		// the request log, and that log must not contain "none".
		assertTrue(screen.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("FacebookRequest").stream()
				.anyMatch(log -> log.msg.contains("caption: Small print, made big") && !log.msg.contains("none")));
	}

	@Test
	public void twitterLogsInThroughTheAuthenticationPageAndPosts() throws Exception {
		TwitterShareActivity declined = share(R.id.btnTwitterShare, TwitterShareActivity.class, R.id.ivTwitterAttachment);
		title(declined, R.string.twitter_login_request_title);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(declined.isFinishing());

		TwitterShareActivity screen = share(R.id.btnTwitterShare, TwitterShareActivity.class, R.id.ivTwitterAttachment);
		// Accepting the login request shows a dialog whose WebView loads the authentication page
		// that authenticate() reads.
		answer(DialogInterface.BUTTON_POSITIVE);
		// With its verifier replaced, the callback leads TwitterStub to answer the access token
		// request with 401, which must end in the login failure dialog.
		String callback = authenticate(screen).replaceFirst("oauth_verifier=[^&]*", "oauth_verifier=wrong");
		// True here means the WebViewClient handles the callback URL itself and does not let the
		// WebView load it.
		assertTrue(shadowOf(loginPage()).getWebViewClient().shouldOverrideUrlLoading(loginPage(), callback));
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()
						.equals(screen.getString(R.string.twitter_login_failed_title))));

		answer(DialogInterface.BUTTON_POSITIVE); // Retry
		title(screen, R.string.twitter_login_request_title);
		answer(DialogInterface.BUTTON_POSITIVE);
		callback = authenticate(screen);
		// The redirect must point at the app's own callback scheme, which the WebViewClient is
		// expected to catch.
		assertTrue(callback.startsWith("x-twitter-oauth-over-40://callback?"));
		WebView page = loginPage();
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		// The login dialog closes once the right verifier has been exchanged for an access token.
		assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));

		((EditText) screen.findViewById(R.id.etTwitterContent)).setText("Reading glasses, who needs them");
		screen.findViewById(R.id.btnTwitterPost).performClick();
		assertTrue(screen.isFinishing());
		// TwitterStub keeps the text and the picture of the last status posted; the post runs in
		// the background, so the test waits for it.
		assertTrue(Host.idleUntil(() -> Host.twitter.lastStatus != null));
		assertEquals("Reading glasses, who needs them", Host.twitter.lastStatus);
		assertEquals((byte) 0xFF, Host.twitter.lastMedia[0]); // a JPEG
		assertEquals((byte) 0xD8, Host.twitter.lastMedia[1]);
	}

	/** Waits for the login page, then does the browser's part: fetches it and returns where it redirects. */
	private static String authenticate(Activity screen) throws Exception {
		// Waits until the latest dialog holds a WebView that has loaded a URL.
		assertTrue(Host.idleUntil(() -> loginPage() != null && shadowOf(loginPage()).getLastLoadedUrl() != null));
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(loginPage()).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302 from TwitterStub and its Location header, the
		// callback with the verifier, can be read.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	private static WebView loginPage() {
		// Returns null when no dialog has been shown yet, and also when the latest dialog holds no
		// WebView.
		return ShadowDialog.getLatestDialog() == null ? null : find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static WebView find(View view) {
		if (view instanceof WebView) return (WebView) view;
		// The loop condition checks for ViewGroup, so a leaf view that is not a WebView skips the
		// loop and gives null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
