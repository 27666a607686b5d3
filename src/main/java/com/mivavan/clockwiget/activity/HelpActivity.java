package com.mivavan.clockwiget.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.utils.LocaleUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class HelpActivity  extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_help);
		bindPage(R.id.webview, R.raw.help);
	}
	

	
	private void bindPage(int webViewId, int rawId) {
		final WebView faqWeb = (WebView) findViewById(webViewId);

		faqWeb.getSettings().setDefaultTextEncodingName("utf-8");
		// The raw help file is loaded as UTF-8 HTML; the base URL is only a placeholder for
		// resolving relative links.
		faqWeb.loadDataWithBaseURL("fake://not/needed", readRawFile(rawId), "text/html", "utf-8", "");
	}

	/**
	 * readLine strips line breaks, so each line is joined with a new one. On a read error, the text
	 * gathered so far is returned.
	 */
	private String readRawFile(int resId) {
		StringBuffer buff = new StringBuffer("");
		try {
			InputStream is = getResources().openRawResource(resId);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String line = null;
			while ((line = br.readLine()) != null) {
				buff.append(line).append('\n');
			}
			br.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return buff.toString();
	}
}
