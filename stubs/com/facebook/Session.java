// Stand-in for the Facebook SDK's session (sign-in). No Facebook service is reached: once the user
// has agreed to log in, the login succeeds as one local user, and the session keeps the
// permissions granted and the app id from the manifest's com.facebook.sdk.ApplicationId.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class AuthorizationRequest {
		final List<String> permissions = new ArrayList<String>();
		StatusCallback callback;

		public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
		}

		public void setDefaultAudience(SessionDefaultAudience defaultAudience) {
		}

		public void setRequestCode(int requestCode) {
		}

		public void setCallback(StatusCallback callback) {
			this.callback = callback;
		}
	}

	public static class OpenRequest extends AuthorizationRequest {
		public OpenRequest(Activity activity) {
		}
	}

	public static class NewPermissionsRequest extends AuthorizationRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions.addAll(permissions);
		}
	}

	private static Session activeSession;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> permissions = new ArrayList<String>();
	private final String applicationId;
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
		String id = null;
		try {
			id = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException ex) {
		}
		applicationId = id;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** No token is cached on this device, so there is no session to reopen. */
	public static Session openActiveSessionFromCache(Context context) {
		return null;
	}

	public void openForRead(OpenRequest request) {
		activeSession = this;
		authorize(request, SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		authorize(request, SessionState.OPENED_TOKEN_UPDATED);
	}

	/** The local user grants what is asked; the callback comes later, as from the login screen. */
	private void authorize(final AuthorizationRequest request, final SessionState newState) {
		handler.post(new Runnable() {
			public void run() {
				permissions.addAll(request.permissions);
				state = newState;
				if (request.callback != null) request.callback.call(Session.this, state, null);
			}
		});
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	public String getApplicationId() {
		return applicationId;
	}
}
