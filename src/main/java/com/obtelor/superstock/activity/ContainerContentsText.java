/*
 * Shows a web page chosen by the ToWebCat passed as the serializable extra "cat". Its title goes
 * in the top bar and its URL is loaded into the WebView.
 */
package com.obtelor.superstock.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.obtelor.superstock.R;
import com.obtelor.superstock.domain.Enum.ToWebCat;

/**
 * 显示 ToWebCat 对应的网页（关于我们、免责声明、用户协议、使用说明）。
 */
public class ContainerContentsText extends Base {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_contents_text);
		ToWebCat cat = (ToWebCat) getIntent().getSerializableExtra("cat");
		setTopBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without a cat there is nothing to show, so the activity closes. The back button is wired
		// first, so it is in place either way.
		if (cat == null) {
			finish();
			return;
		}
		setTopTitle(cat.getTitle());
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(cat.getWebUrl());
	}
}
