// Stand-in for the old ad service's banner size: only the BANNER constant that the app names.
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
