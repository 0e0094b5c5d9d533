/*
 * Full-screen portrait activity that shows a manufacturer-specific help page in a WebView, with a
 * progress bar while the page loads. onCreate sets up the WebView, then matchingPhoneBrand picks
 * the page, which is loaded last. Both the back key and the back area post message 0 to mHandler,
 * which clears its queue and finishes the activity.
 */
package com.velrario.plugin.linggan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.velrario.plugin.linggan.R;

import java.util.Locale;

public class ConfigActivity extends Activity {
	private WebView mWebView;
	private ProgressBar progressBar;
	/**
	 * Index 0 holds a display label and index 1 the page to load; both are filled by
	 * matchingPhoneBrand before loadUrl reads index 1.
	 */
	private String[] phoneProblem = new String[2];
	public String phoneBrand = "";
    //处理关闭界面操作的handler
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any message closes the screen; clearing the queue first drops repeated close
			// requests from multiple taps.
			mHandler.removeCallbacksAndMessages(null); 
			finish();//关闭
		}
	};
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		setContentView(R.layout.app_config);
		progressBar = (ProgressBar) findViewById(R.id.ac_pb_progress);
		mWebView = (WebView) findViewById(R.id.ac_wv_content);
		findViewById(R.id.ac_rl_back).setOnClickListener(ontopClick);
		setWebView();
		matchingPhoneBrand();
		// Must follow matchingPhoneBrand; before it runs, phoneProblem[1] is still null.
		mWebView.loadUrl(phoneProblem[1]);
	}
   /**
    * 设置WebView
    */
	private void setWebView() {
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this WebView and returning true keeps navigation inside the
				// activity instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden at 100 and shown again as soon as a new load reports less.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * 根据手机品牌匹配对应帮助信息
	 */
	private void matchingPhoneBrand() {
		phoneBrand = android.os.Build.MANUFACTURER;
		// Lowercasing with Locale.ROOT plus a substring test means, for example, "Xiaomi" becomes
		// "xiaomi" and takes the first branch; checks run in order, the first hit wins, and
		// anything unmatched gets the bundled asset page.
		String brand = phoneBrand.toLowerCase(Locale.ROOT);
		if (brand.indexOf("xiaomi") >= 0) {
			phoneProblem[0] = "小米机型";
			phoneProblem[1] = "http://www.help-site.example/problem/xiaomihelp.htm";
		} else if (brand.indexOf("meizu") >= 0) {
			phoneProblem[0] = "魅族机型";
			phoneProblem[1] = "http://www.help-site.example/problem/meizuhelp.htm";
		} else if (brand.indexOf("vivo") >= 0) {
			phoneProblem[0] = "vivo机型";
			phoneProblem[1] = "http://www.help-site.example/problem/vivohelp.htm";
		} else if (brand.indexOf("huawei") >= 0) {
			phoneProblem[0] = "华为机型";
			phoneProblem[1] = "http://www.help-site.example/problem/huaweihelp.htm";
		} else if (brand.indexOf("oppo") >= 0) {
			phoneProblem[0] = "oppo机型";
			phoneProblem[1] = "http://www.help-site.example/problem/oppohelp.htm";
		} else if (brand.indexOf("lenovo") >= 0) {
			phoneProblem[0] = "联想机型";
			phoneProblem[1] = "http://www.help-site.example/problem/lianxianghelp.htm";
		} else if (brand.indexOf("coolpad") >= 0) {
			phoneProblem[0] = "酷派机型";
			phoneProblem[1] = "http://www.help-site.example/problem/kupaihelp.htm";
		} else if (brand.indexOf("htc") >= 0) {
			phoneProblem[0] = "HTC机型";
			phoneProblem[1] = "http://www.help-site.example/problem/htchelp.htm";
		} else {
			phoneProblem[0] = "常见机型";
			phoneProblem[1] = "file:///android_asset/problem/common.htm";
		}
	}

	/** 点击关闭 **/
	OnClickListener ontopClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mHandler.sendEmptyMessage(0);// 关闭

		}
	};
 
	@Override
	protected void onDestroy() {
		// Drops any close message still queued when the activity is destroyed by other means.
		mHandler.removeCallbacksAndMessages(null); 
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // Back is consumed here and closes through the handler; every other key returns false
		   // without calling the superclass.
		   if (keyCode == KeyEvent.KEYCODE_BACK) {
				mHandler.sendEmptyMessage(0);// 关闭
		        return true;
		    } 
		return false;
	}
}
