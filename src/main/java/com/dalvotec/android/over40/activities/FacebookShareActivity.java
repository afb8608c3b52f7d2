/*
 * Lets the user caption a picture and upload it to Facebook as a photo; the picture arrives as a
 * file Uri in the IMAGE_ATTACHMENT_URI extra. onCreate decodes the picture in the background. It
 * then reuses a cached session that already holds publish_stream and belongs to this app id, or
 * else asks the user to log in. Logging in opens a new read session whose callback, call, requests
 * publish permission once the session is open and stores it; an error or a closed session shows a
 * retry prompt. currentDialog records which prompt is showing, so the shared dialog button handler
 * knows whether to log in or to retry.
 */
package com.dalvotec.android.over40.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.dalvotec.android.over40.R;

import java.util.Arrays;

public class FacebookShareActivity extends Activity implements
	Session.StatusCallback,
	DialogInterface.OnClickListener,
	View.OnClickListener {
	
	private static final int FACEBOOK_REQUEST_CODE = 1773;
	private static final String[] FACEBOOK_READ_PERMISSIONS = null;
	private static final String[] FACEBOOK_WRITE_PERMISSIONS = new String[] {
		"publish_stream"
	};
	/**
	 * Key of the intent extra holding the Uri of the picture to share; only the Uri's path is
	 * read, as a local file path.
	 */
	public static final String IMAGE_ATTACHMENT_URI_EXTRA = "IMAGE_ATTACHMENT_URI";
	
	/**
	 * Tells the dialog click handler which prompt its buttons belong to; None means no prompt is
	 * pending.
	 */
	private enum DialogType {
		None,
		Request,
		Failure
	}
	
	private Session facebookSession;
	private DialogType currentDialog;
	private Button btnPost;
	private ImageView ivAttachment;
	private EditText etContents;
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_share);
		
		ivAttachment = (ImageView) findViewById(R.id.ivFBAttachment);
		btnPost = (Button) findViewById(R.id.btnFBPost);
		etContents = (EditText) findViewById(R.id.etFBContent);
		
		btnPost.setOnClickListener(this);
		
		AsyncTask<Uri, Void, Bitmap> decodeBitmapTask = new AsyncTask<Uri, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Uri... params) {
				Uri bitmapURI = params[0];
				// decodeFile returns null when the file can't be decoded, which leaves bitmap null
				// so postToFacebook does nothing.
				return BitmapFactory.decodeFile(bitmapURI.getPath());
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				FacebookShareActivity.this.bitmap = result;
				ivAttachment.setImageBitmap(result);
			}
		};
		decodeBitmapTask.execute((Uri)getIntent().getParcelableExtra(IMAGE_ATTACHMENT_URI_EXTRA));
		
		
		loginToFacebook();
	}
	
	private void loginToFacebook() {
		
		// A missing or closed session is first replaced from the token cache, if one is stored,
		// before its permissions are checked.
		if (Session.getActiveSession() == null || Session.getActiveSession().isClosed()) {
			 Session.openActiveSessionFromCache(this);
		}
		
		// The cached session is only reused when it may already publish and was made for this
		// app's id; otherwise the user is asked to log in.
		if (	Session.getActiveSession() != null &&
				Session.getActiveSession().getPermissions().containsAll(Arrays.asList(FACEBOOK_WRITE_PERMISSIONS)) &&
				Session.getActiveSession().getApplicationId().equals(getString(R.string.facebook_app_id))) {
			
			facebookSession = Session.getActiveSession();
		}
		
		else {
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.facebook_login_request_title);
			builder.setMessage(R.string.facebook_login_request_message);
			builder.setNegativeButton(R.string.facebook_login_request_negative_button, this);
			builder.setPositiveButton(R.string.facebook_login_request_positive_button, this);
			builder.create().show();
			currentDialog = DialogType.Request;
		}
	}
	
	private void loginFailed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(R.string.facebook_login_failed_title);
		builder.setMessage(R.string.facebook_login_failed_message);
		builder.setNegativeButton(R.string.facebook_login_failed_negative_button, this);
		builder.setPositiveButton(R.string.facebook_login_failed_positive_button, this);
		builder.create().show();
		currentDialog = DialogType.Failure;
	}
	
	private void performFacebookLogin() {

		// Login opens a fresh read session using single sign-on with a fallback; publish
		// permission is requested later, in call, once the session is OPENED.
		Session.OpenRequest readRequest = new Session.OpenRequest(this);
		readRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
		readRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
		readRequest.setRequestCode(FACEBOOK_REQUEST_CODE);
		readRequest.setCallback(this);
		
		facebookSession = new Session(getApplicationContext());
		facebookSession.openForRead(readRequest);
	}
		
	private void postToFacebook () {
		// Nothing is posted before the picture is decoded, nor without the right to publish, which
		// the login prompt asks for again.
		if (bitmap == null) return;
		if (facebookSession == null || !facebookSession.getPermissions().containsAll(Arrays.asList(FACEBOOK_WRITE_PERMISSIONS))) {
			loginToFacebook();
			return;
		}
		// The caption goes into the upload's parameters; the activity closes at once, so the user
		// is never shown the upload's outcome.
		Request uploadRequest = Request.newUploadPhotoRequest(facebookSession, bitmap, null);
		Bundle params = uploadRequest.getParameters();
		params.putString("caption", etContents.getText().toString());
		uploadRequest.setParameters(params);
		uploadRequest.executeAsync();
		finish();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			finish();
		}
		
		else {
			
			// currentDialog picks what the positive button does: Request starts a login, and
			// Failure repeats the session check, which may show a new prompt.
			switch (currentDialog) {
			
			case None:
				return;
				
			case Request:	
				performFacebookLogin();
				break;
				
			case Failure:
				loginToFacebook();
				return; // keeps the new prompt's dialog type
			}
			
			currentDialog = DialogType.None;
		}
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		
		if (session != null && !session.isClosed() && exception == null) {
			
			// A session that opened without publish_stream gets a publish-permission request, and
			// that request calls back here again; the session is stored either way.
			if (!session.getPermissions().containsAll(Arrays.asList(FACEBOOK_WRITE_PERMISSIONS)) && state == SessionState.OPENED) {
				
				// login succeeded so let's ask for the other permissions we'll need later...
				Session.NewPermissionsRequest newPermissions = new Session.NewPermissionsRequest(this, Arrays.asList(FACEBOOK_WRITE_PERMISSIONS));
				newPermissions.setCallback(this);
				newPermissions.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				newPermissions.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				newPermissions.setRequestCode(FACEBOOK_REQUEST_CODE);
				session.requestNewPublishPermissions(newPermissions);
			}
			
			facebookSession = session;
		}
		
		else {
			// An exception, a null session or a closed session all show the failure prompt, which
			// offers a retry.
			loginFailed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == FACEBOOK_REQUEST_CODE) {
			facebookSession.onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnPost) postToFacebook();
	}
}
