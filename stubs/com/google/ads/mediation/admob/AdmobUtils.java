// Stand-in for com.google.ads.mediation.admob.AdmobUtils of the AdMob mediation SDK. The argument is encoded: it is returned unchanged, not decoded.
package com.google.ads.mediation.admob;

public class AdmobUtils {
	public static String ID(String encoded) {
		return encoded;
	}
}
