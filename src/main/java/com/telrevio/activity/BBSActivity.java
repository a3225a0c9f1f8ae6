/*
 * Shows the forum in a WebView. The address is the stored server address, or the cloud_server_url
 * string when none is stored, with "bbs" appended. The back button first steps back through the
 * WebView's history and closes the screen only when no earlier page is left.
 */
package com.telrevio.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 论坛: the forum page, under the cloud server's address (a setting), in a WebView.
 */
public class BBSActivity extends BaseActivity {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.bbs_webview)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs);
		ViewUtils.inject(this);
		setTitleText(R.string.title_bbs);
		// Links open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		// JavaScript is switched on before loadUrl, so it applies from the first page loaded.
		webView.getSettings().setJavaScriptEnabled(true);
		String server = getSharedPreferences(QueryNetworkDataAsyncTask.SERVER_SETTINGS, MODE_PRIVATE).getString(
				QueryNetworkDataAsyncTask.SERVER_URL, getString(R.string.cloud_server_url));
		// The two parts are joined with no separator, so the stored address must end with a slash
		// for "bbs" to become a path segment rather than part of the host or path name.
		webView.loadUrl(server + "bbs");
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
