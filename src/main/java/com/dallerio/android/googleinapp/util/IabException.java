/*
 * Wraps a response code and message in an IabResult so blocking code can throw a failure and the
 * async wrappers can pass it to listeners.
 */
package com.dallerio.android.googleinapp.util;

/**
 * Carries a failed IabResult out of IabHelper's blocking billing calls.
 */
public class IabException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Built from the same code and message passed to the constructor.
	 */
	IabResult mResult;

	public IabException(int response, String message) {
		super(message);
		mResult = new IabResult(response, message);
	}

	public IabResult getResult() {
		return mResult;
	}
}
