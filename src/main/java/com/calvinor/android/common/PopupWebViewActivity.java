/*
 * Popup screen that shows the page named by the "url" extra in a WebView, with a close button, a
 * page title and a progress bar. The page loads 100 ms after the first resume, and later resumes
 * do not reload it. Links are first offered to UrlHandler and otherwise stay in this view.
 * Downloads go to an outside viewer, and the back key walks the page history before leaving.
 */
package com.calvinor.android.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvinor.android.common.utils.UrlHandler;

/**
 * @hide
 */
public class PopupWebViewActivity extends Activity {
	
	WebView webView;
	String url;

	protected final void onOrientationChanged(int orientation) {
		
	}
	
	public final boolean isActionBarEnabled() {
		return false;
	}
	
	public final boolean hasWindowFlags() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kit_popup_webview);
		
		findViewById(R.id.closeWrapper).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		ImageView icon = (ImageView)findViewById(R.id.icon);
		Drawable iconDrawable = getResources().getDrawable(R.drawable.kit_ic_new_window);
		// Multiplying by black zeroes the icon's colours and adding blue paints it solid blue
		// while keeping its alpha. The close icon is tinted red the same way.
		iconDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, Color.BLUE));
		icon.setBackgroundDrawable(iconDrawable);
		
		ImageView close = (ImageView)findViewById(R.id.close);
		Drawable closeDrawable = getResources().getDrawable(R.drawable.kit_x);
		closeDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, Color.RED));
		close.setBackgroundDrawable(closeDrawable);
		
		webView = (WebView)findViewById(R.id.webview);
		final TextView titleView = (TextView)findViewById(R.id.titleText);
		final ProgressBar progressBar = (ProgressBar)findViewById(R.id.loading);
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
			}
			
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			
			// Downloads go to a VIEW intent. If no app can open them, the exception is swallowed.
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				try {
					Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(call);
				} catch (Exception e) {
				}			
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!UrlHandler.handleUrl(PopupWebViewActivity.this, url)) {
					view.loadUrl(url);
				}
				// Always returning true means this client decides every navigation itself:
				// UrlHandler takes the link, or the WebView loads it here.
				return true;
			}
		});
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setJavaScriptEnabled(true);
		
		
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
	}

	public void onPause() {
		super.onPause();
		// WebView platform notifications are turned off while paused and back on in onResume.
		WebView.disablePlatformNotifications();
	}
	
	boolean pageLoaded;
	
	public void onResume() {
		super.onResume();
		
		WebView.enablePlatformNotifications();
		
		// pageLoaded keeps later resumes from reloading the page. The 100 ms delay lets the first
		// load start after the resume has finished.
		if (!pageLoaded) {
			pageLoaded = true;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					webView.loadUrl(url);
				}
			}, 100);
		}
	}
	
}
