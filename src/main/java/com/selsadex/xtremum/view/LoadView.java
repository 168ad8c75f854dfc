/*
 * Shows a web page, or a document opened through the Google Docs viewer, full screen, taking the
 * address from the launching intent's "imageURL" extra. The "action" extra picks the viewer route.
 * The screen slides in from the bottom on open and slides back out when Back is pressed.
 */
package com.selsadex.xtremum.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selsadex.model.DeviceUtilities;
import com.selsadex.xtremum.R;

public class LoadView extends Activity {

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The exit animation is empty so that only this screen's slide-up is visible.
		overridePendingTransition(R.anim.bottom_in, R.anim.empty_anim);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.load_view);
		WebView webview = (WebView) findViewById(R.id.webView1);

		Intent intent = getIntent();
		if (intent != null) {
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setBuiltInZoomControls(true);
			
			Log.i("", "URL for image:----" + intent.getStringExtra("imageURL"));
			String action = intent.getStringExtra("action");
			// The target address is percent-encoded with Uri.encode, so its own query characters
			// do not break the viewer's outer query string.
			if (action != null && action.equals("loadPdf")) {
				webview.loadUrl("https://docs.google.com/gview?embedded=true&url="
						+ Uri.encode(intent.getStringExtra("imageURL")));
			}

			else{
				webview.loadUrl(intent.getStringExtra("imageURL"));
			}
		}
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

	}

	@Override
	public void onBackPressed() {
		// The transition is set after finish so the slide-down applies to this screen closing.
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);
	}
}
