// Stand-in for com.doodlemobile.gamecenter.billing.util.IabHelper of the outside billing SDK. Nothing is ever bought, so nothing is consumed.
package com.doodlemobile.gamecenter.billing.util;

public class IabHelper {
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
	}

	public interface OnConsumeFinishedListener {
	}
}
