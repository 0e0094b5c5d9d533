/*
 * Shows a portrait web page that is opened by POSTing the intent's "json" extra, passed through
 * Secret.encode, to the intent's "link" extra. The page's script drives the screen through an
 * object exposed as hb_app. Script calls, page events and the back button never touch views
 * directly. They post message codes to one Handler, whose callback closes the screen, toggles the
 * progress bar, shows toasts, opens a link externally or starts a take request. A take request
 * first stores four identifiers and a take type in fields. It then calls HttpReceiver.takeRP on a
 * worker thread and reports back through the same Handler.
 */
package com.velrario.plugin.linggan.service.rp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.i.HttpReceiver;
import com.velrario.plugin.linggan.util.Secret;

import org.json.JSONException;
import org.json.JSONObject;

public class RpWebActivity extends Activity {
	/**
	 * Message codes for handler; each value selects one branch of the callback's switch.
	 */
	private final static int act_close = 1;
	private final static int act_show_pb = 2;
	private final static int act_hide_pb = 3;
	private final static int act_show_text = 4;
	private final static int open_url = 5;
	private final static int take_rp = 6;

	private WebView webView;
	private ProgressBar pb;

	/**
	 * Written by the script interface just before a take_rp message is posted, then read by the
	 * worker thread in takeRp, since that message carries no data.
	 */
	private String imei;
	private String imsi;
	private String channel_id;
	private String send_id;
	private String payScheme;

	/**
	 * 1 after take, 2 after takeOutLink; after a successful response, it decides whether takeRp
	 * shows a toast and closes or opens url.
	 */
	private int takeType;
	private String url;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.app_action_web);

		webView = (WebView) findViewById(R.id.webview);
		pb = (ProgressBar) findViewById(R.id.pb);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Both extras are read as Serializable and cast to String, so the caller must store them
		// as strings.
		String link = (String) getIntent().getSerializableExtra("link");
		String json = (String) getIntent().getSerializableExtra("json");

		// Page script reaches these methods as hb_app. They run on a WebView thread rather than
		// the main thread, which is why they only post messages.
		webView.addJavascriptInterface(new JavaScriptinterface(
				RpWebActivity.this), "hb_app");

		// The encoded JSON becomes the body of the first POST request, not part of the URL.
		webView.postUrl(link, Secret.encode(json).getBytes());

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start shows the progress bar and each finish hides it, both through
				// the main-thread handler.
				handler.sendEmptyMessage(act_show_pb);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				handler.sendEmptyMessage(act_hide_pb);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Deferring to the default keeps every navigation inside this WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(act_close);
			}
		});

	}

	@SuppressLint("JavascriptInterface")
	private class JavaScriptinterface {
		Context context;

		public JavaScriptinterface(Context c) {
			context = c;
		}

		@JavascriptInterface
		public void close() {
			handler.sendEmptyMessage(act_close);
		}


		@JavascriptInterface
		public void take(String imei, String imsi, String channel_id, String
							 send_id) {
			// These fields are written here, and takeRp reads them later on another thread.
			RpWebActivity.this.imei = imei;
			RpWebActivity.this.imsi = imsi;
			RpWebActivity.this.channel_id = channel_id;
			RpWebActivity.this.send_id = send_id;

			takeType = 1;
			Message message = new Message();
			message.what = take_rp;
			handler.sendMessage(message);
		}

		@JavascriptInterface
		public void
		takeOutLink(String imei, String imsi, String channel_id, String send_id,
					String url) {
			RpWebActivity.this.imei = imei;
			RpWebActivity.this.imsi = imsi;
			RpWebActivity.this.channel_id = channel_id;
			RpWebActivity.this.send_id = send_id;
			// url is kept so it can be opened with ACTION_VIEW once the response reports success.
			RpWebActivity.this.url = url;

			takeType = 2;
			Message message = new Message();
			message.what = take_rp;
			handler.sendMessage(message);
		}


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that it finishes with the same exit animation as act_close.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			finish();
			overridePendingTransition(R.anim.out1, R.anim.out2);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case act_close:
				finish();
				// Pending messages are dropped after finish, so queued toasts or takes do not run
				// on a closing screen.
				handler.removeCallbacksAndMessages(null);
				overridePendingTransition(R.anim.out1, R.anim.out2);
				break;
			case act_show_pb:
				pb.setVisibility(View.VISIBLE);
				break;
			case act_hide_pb:
				pb.setVisibility(View.INVISIBLE);
				break;

			case act_show_text:
				String s = (String) msg.obj;
				Toast.makeText(RpWebActivity.this, s, Toast.LENGTH_SHORT)
						.show();
				break;
			case open_url:
				String u = (String) msg.obj;
				// Opens the URI in another app; any exception, such as no app being able to view
				// it, is ignored and the screen stays open.
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(u);
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
				}
				break;
			case take_rp:
				takeRp();
				break;
			default:
				break;
			}

			return true;
		}
	};
	/**
	 * Declared after callback because field initializers run in textual order; declared earlier,
	 * the Handler would get a null callback and every message would be ignored.
	 */
	private Handler handler = new Handler(callback);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		overridePendingTransition(R.anim.out1, R.anim.out2);
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
	}

	private void takeRp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new thread, so the request does not block the main thread; results
				// reach the UI only as handler messages.
				JSONObject object = HttpReceiver.getInstance().takeRP(imei,
						imsi, channel_id, send_id);

				try {
					// When "r" is 1 with take type 1, "e" is toasted and the screen closes. With
					// take type 2, url is opened and the screen stays. Any other "r" only toasts
					// "e". A null response does nothing. A missing key throws JSONException, which
					// is only logged.
					if (object != null && object.getInt("r") == 1) {
						if (takeType == 1) {
							Message message = new Message();
							message.what = act_show_text;
							message.obj = object.getString("e");
							handler.sendMessage(message);
							handler.sendEmptyMessage(act_close);
						}

						if (takeType == 2) {
							Message message = new Message();
							message.what = open_url;
							message.obj = url;
							handler.sendMessage(message);
						}
					} else if (object != null) {
						Message message = new Message();
						message.what = act_show_text;
						message.obj = object.getString("e");
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
