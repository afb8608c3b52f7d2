// Part of the Facebook stand-in (see Session): the states of a session.
package com.facebook;

public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
