package com.weldeza.authorization.share;

/**
 * Receives one of DalleRioShare's SHARE_* codes with a message that may be null.
 */
public interface DalleRioShareCallBack {

	public void onComplete(int stateCode, String message);
}
