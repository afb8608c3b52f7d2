// Part of the Facebook stand-in (see Session): who sees what the app posts.
package com.facebook;

public enum SessionDefaultAudience {
	EVERYONE
}
