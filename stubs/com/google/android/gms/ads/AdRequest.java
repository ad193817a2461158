/*
 * addTestDevice ignores its device here, whereas the real builder records it as a test device;
 * build gives an empty request.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad request: a request with nothing in it, since no ad is loaded.
 */
public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {
		public Builder addTestDevice( String device ) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
