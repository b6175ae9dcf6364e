// Plain stand-in for the ads service's AdListener (ads are not rebuilt): a() would tell that an ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void a() {
	}
}
