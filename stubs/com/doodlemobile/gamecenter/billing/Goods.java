// Stand-in for com.doodlemobile.gamecenter.billing.Goods of the outside billing SDK: one item of the store.
package com.doodlemobile.gamecenter.billing;

import com.doodlemobile.gamecenter.billing.util.Purchase;

public abstract class Goods {
	protected Goods(String sku) {
	}

	public abstract void onPurchaseSuccess(Purchase purchase);
}
