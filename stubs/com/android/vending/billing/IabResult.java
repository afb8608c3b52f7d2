// Part of the in-app billing stand-in (see IabHelper): the outcome of a billing call.
package com.android.vending.billing;

public class IabResult {
	private final boolean success;
	private final String message;

	IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
