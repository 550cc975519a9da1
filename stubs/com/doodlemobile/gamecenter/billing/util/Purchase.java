// Stand-in for com.doodlemobile.gamecenter.billing.util.Purchase of the outside billing SDK (used only as a type).
package com.doodlemobile.gamecenter.billing.util;

public class Purchase {
}
