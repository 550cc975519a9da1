// Stand-in for com.doodlemobile.gamecenter.fullscreen.Resources of the outside game-center SDK: its two listener types.
package com.doodlemobile.gamecenter.fullscreen;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

public class Resources {
	public interface GetServerTimeListener {
		void onServerTimeRecived(long serverTime);
	}

	public interface InAppBillingStartConsumeListener {
		void onInAppBillingStartConsume(IabHelper helper, Purchase purchase, IabHelper.OnConsumeFinishedListener listener);
	}
}
