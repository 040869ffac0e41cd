/*
 * Shows the Wikipedia article for the artist named in the SongTitle extra, under a banner ad. The
 * text before the first " - " is joined with underscores, URL-encoded and appended to the article
 * path. A cancelable loading dialog closes once the page finishes loading.
 */
package desi.hiphop.radio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class InfoWebview extends Activity {
	private String[] paramArray;
	private String queryString;
	private String PUBLISHER_ID="YOUR_ADMOB_PUBLISHER_ID";

	ProgressDialog progressPleaseWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		try {
			AdView adView = new AdView(this, AdSize.BANNER, PUBLISHER_ID);
			
			LinearLayout layout = findViewById(R.id.infolayoutad);
			AdRequest request = new AdRequest();
			
			layout.addView(adView);
			adView.loadAd(request);
			
		} catch (Exception e) {
			
		}

		progressPleaseWait = ProgressDialog.show(InfoWebview.this, "",
				"Loading...", true, true);
		final WebView browser = findViewById(R.id.webviewInfo);

		// Expects the SongTitle extra that HipHopPlayer puts on the Intent.
		String parameter = getIntent().getExtras().getString("SongTitle");
		// keep only the artist part before the " - ", if there is one
		int dash = parameter.indexOf(" - ");
		if (dash != -1)
			parameter = parameter.substring(0, dash);
		System.out.println(parameter);
		// Spaces become underscores for the article path. "Some Artist - Song" becomes "Some
		// Artist" and then "Some_Artist".
		paramArray = parameter.split(" ");
		queryString = paramArray[0];
		for (int i = 1; i < paramArray.length; i++) {
			queryString = queryString + "_" + paramArray[i];
		}

		browser.setWebViewClient(new WebViewClient() {
			// Returning false keeps followed links inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			// Settings changed here apply to loads after the first page finishes.
			public void onPageFinished(WebView view, String url) {
				progressPleaseWait.dismiss();
				WebSettings webSettings = browser.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setLoadsImagesAutomatically(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				browser.invokeZoomPicker();
				super.onPageFinished(view, url);
			}
		});

		// Uri.encode escapes everything but the underscores and other unreserved characters, so
		// characters such as & stay inside the article name.
		browser.loadUrl("http://en.wikipedia.org/wiki/" + Uri.encode(queryString));
	}
}
