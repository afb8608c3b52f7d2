// Part of the Facebook stand-in (see Session): how the login is shown.
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
