/*
 * Carries the result of a billing call as a code and a message. isSuccess compares the code with
 * IabHelper.BILLING_RESPONSE_RESULT_OK, and isFailure is its exact negation, so every other code
 * counts as a failure.
 */
package com.dallerio.android.googleinapp.util;

/**
 * Outcome of an in-app billing operation: a billing response code (0 = success) or one of
 * IabHelper's own negative codes, with a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
