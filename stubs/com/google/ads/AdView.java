// Stand-in for the old ad service's banner view, which no registry serves: a plain empty View
// that takes the place of the banner in a layout. It shows no ad and opens no connection.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
