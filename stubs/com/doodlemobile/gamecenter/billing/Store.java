// Stand-in for com.doodlemobile.gamecenter.billing.Store of the outside billing SDK (Google Play billing).
// Unpaid: its handler takes the buy request (what = goods index), logs it and grants nothing; no purchase is ever reported.
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Store {
	private final Handler billingHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Log.i("Store", "purchases unavailable: goods " + msg.what);
		}
	};

	public Store(String base64PublicKey, Goods[] goods) {
	}

	public Handler getBillingHandler() {
		return billingHandler;
	}

	public void onCreate(Activity activity) {
	}

	public void onDestroy() {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
