/*
 * Builds the incoming-call screen for this theme: a looping video, the caller's name and number
 * info, and buttons to mute, reject with an SMS, answer or hang up. loadWindowView inflates the
 * layout, wires every listener and starts a GetPhoneNoInfo thread that fills phoneComming and
 * posts UPDATE_INFO to MyHander, which shows it. Answer, SMS reject and close paths post a delayed
 * CLOSE_VIDEO that ends in dismiss(). The inherited context, phoneNumber and isMusicMode fields
 * are shared by all of these, and isMusicMode decides which audio stream and answer path is used.
 */
package com.velrario.plugin.linggan.service.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.service.PhoneHandler;
import com.velrario.plugin.linggan.service.Plugin;
import com.velrario.plugin.linggan.util.CallUtil;
import com.velrario.plugin.linggan.util.CommonFunctions;
import com.velrario.plugin.linggan.util.PermissionUtil;
import com.velrario.plugin.linggan.util.SmsHandler;

import java.lang.ref.WeakReference;

/**
 * 自定义样式5
 */
@SuppressLint({ "InflateParams" })
public class ThemeType5 extends ThemeType{

	private ImageView callmode;
	private TextView contactName, contactArea;
	private VideoView videoView;
	public String phoneComming;
	// Message codes read by MyHander.handleMessage: UPDATE_INFO copies phoneComming into
	// contactArea, CLOSE_VIDEO calls dismiss().
	private final static int UPDATE_INFO = 0, CLOSE_VIDEO = 1;// 标识，更新显示和关闭
	private ImageView vol;
	// Set by the mute button so that dismiss() knows it has to unmute the stream again.
	protected boolean muted;
	private boolean isSilence = false;

	@Override
	public View loadWindowView(Context c, String phoneNum, String videoPath) {

		// Delegates with sound=true, so the video keeps its audio unless the caller asks
		// otherwise.
		return loadWindowView(c, phoneNum, videoPath, true);
	}

	private View ringingView;
	// One-shot guards so a repeated tap on answer or hang up does not trigger the call action
	// twice.
	private boolean isAnswerCilck = false;// 是否点击过接听
	private boolean isHangupCilck = false;// 是否点击过挂断
	// Created with the no-argument Handler constructor, so it runs on the looper of the thread
	// that builds this theme; that is where the background lookup's result gets applied to the
	// views.
	private MyHander hander = new MyHander(this);

	@Override
	public View loadWindowView(final Context c, final String phoneNum,
			String videoPath, final boolean sound) {
		// A null context returns no view and leaves every field untouched.
		if (c == null)
			return null;
		context = c;
		phoneNumber = phoneNum;
		ringingView= LayoutInflater.from(c).inflate(R.layout.view_ringing_type5, null); 
		videoView = (VideoView) ringingView.findViewById(R.id.videoView);
		contactName = (TextView) ringingView.findViewById(R.id.tv_phonecontact);
		contactArea = (TextView) ringingView.findViewById(R.id.tv_phonecoming);
		String name = CommonFunctions.getContactNameFromPhoneNum(c, phoneNum);
		contactName.setText("".equals(name) ? phoneNum : name);
		// The lookup runs off the calling thread; its result reaches contactArea only through the
		// UPDATE_INFO message.
		new GetPhoneNoInfo(this).start();
		// Covers an empty number with no contact: name "" falls back to phoneNum "", which is
		// still empty, so the placeholder text is shown.
		if ("".equals(contactName.getText().toString())) {
			contactName.setText("未知号码");
		}
		videoView.setVideoURI(Uri.parse(videoPath));
		videoView.startAnimation(AnimationUtils.loadAnimation(c,
				R.anim.showview_enter));
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Restarting on completion makes the video loop for as long as the call
						// screen is up.
						videoView.start();
					}
				});
		final View waitAnim = ringingView.findViewById(R.id.preview_wait_ani);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// When sound is false, the player is silenced here, once it is prepared, rather
				// than through the AudioManager.
				if (!sound) {
					mp.setVolume(0.0f, 0.0f);
				}
				// Sizes the view to the video's own dimensions before the wait animation is hidden
				// and playback starts.
				CommonFunctions.reSize(mp.getVideoWidth(), mp.getVideoHeight(),
						videoView);
				waitAnim.setVisibility(View.GONE);
				videoView.requestFocus();
				videoView.start();
			}
		});
		final View touchArea = ringingView.findViewById(R.id.touch_area);
		final View refuseSmsWindow = ringingView
				.findViewById(R.id.refuse_sms_window);
		// 关闭拒接短信窗口
		ringingView.findViewById(R.id.ring_refuse_sms_close)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The SMS window and the touch area are shown alternately; closing one
						// brings the other back.
						refuseSmsWindow.setVisibility(View.INVISIBLE);
						touchArea.setVisibility(View.VISIBLE);
					}
				});
		TextView content1 = (TextView) ringingView
				.findViewById(R.id.ring_refuse_sms_content1);
		content1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String con = content1.getText().toString();
				// The preset reply's visible text is sent to this caller, then the call is ended
				// and closed.
				refuseWithSmsToNumber(con, phoneNum);
			}
		});

		TextView content2 = (TextView) ringingView
				.findViewById(R.id.ring_refuse_sms_content2);
		content2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String con = content2.getText().toString();
				refuseWithSmsToNumber(con, phoneNum);
			}
		});

		TextView content3 = (TextView) ringingView
				.findViewById(R.id.ring_refuse_sms_content3);
		content3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String con = content3.getText().toString();
				refuseWithSmsToNumber(con, phoneNum);
			}
		});

		TextView content4 = (TextView) ringingView
				.findViewById(R.id.ring_refuse_sms_content4);
		content4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String con = content4.getText().toString();
				refuseWithSmsToNumber(con, phoneNum);
			}
		});

		TextView custom = (TextView) ringingView
				.findViewById(R.id.ring_refuse_sms_custom_content);
		custom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refuseWithSms(phoneNum);
			}
		});
		final AudioManager audioManager = (AudioManager) c
				.getSystemService(Context.AUDIO_SERVICE);
		vol = (ImageView) ringingView.findViewById(R.id.vol);
		// 设置状态
		if (CallUtil.getInstance().isSetLingganMode) {		
			vol.setImageResource(R.drawable.type05_vol_h);
		} else {
			vol.setImageResource(R.drawable.type05_vol_q);
		}

		// 点击静音按钮
		ringingView.findViewById(R.id.vol_area).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isSet=CallUtil.getInstance().isSetLingganMode; 
						// Taps do nothing unless isSetLingganMode is set; each tap flips isSilence
						// and mutes or unmutes STREAM_MUSIC in music mode, or STREAM_RING
						// otherwise.
						if(isSet){
							isSilence = !isSilence;
							if (isSilence) {
								muted = true;
								if (isMusicMode)
									audioManager.setStreamMute(
											AudioManager.STREAM_MUSIC, true);
								else {
									audioManager.setStreamMute(
											AudioManager.STREAM_RING, true);
								}
								vol.setImageResource(R.drawable.type05_vol_q);
							} else {
								muted = false;
								if (isMusicMode)
									audioManager.setStreamMute(
											AudioManager.STREAM_MUSIC, false);
								else {
									audioManager.setStreamMute(
											AudioManager.STREAM_RING, false);
								}
								vol.setImageResource(R.drawable.type05_vol_h);
							}
						}


					}
				});

		// 点击发送短信
		ringingView.findViewById(R.id.sms_area).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without SMS permission only a toast appears and the reply window stays
						// hidden.
						if (!PermissionUtil.checkPermissions_SMS(c)) {
							Toast.makeText(context, "请开启发送短信权限",
									Toast.LENGTH_SHORT).show();
							return;
						}
						touchArea.setVisibility(View.INVISIBLE);
						refuseSmsWindow.setVisibility(View.VISIBLE);
					}
				});
		// 点击接听
		ringingView.findViewById(R.id.answer).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isAnswerCilck) {
							isAnswerCilck = true;
							// Music mode uses the inherited answer(); otherwise Plugin answers the
							// call, via call26 on API 26 and up or run below that, and the screen
							// closes 1000 ms later.
							if (isMusicMode) {
								answer();
							} else {
							     Plugin plugin=new Plugin(c);
							     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
									 plugin.call26();
								 }else {
									 plugin.run();
								 }
								hander.sendEmptyMessageDelayed(CLOSE_VIDEO, 1000);
							}
						}
					}
				});
		// 点击挂断
		ringingView.findViewById(R.id.hangup).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!isHangupCilck) {
							isHangupCilck = true;
							// In music mode hang up also calls answer(); otherwise the call is
							// ended and the screen is dismissed at once, with no delay.
							if (isMusicMode) {
								answer();

							} else {
								PhoneHandler phoneHandler = new PhoneHandler(c);
								phoneHandler.endCall();
								dismiss();
							}
						}
					}
				});
		// The callmode indicator is shown only in music mode when LingGanData.first is false.
		if (isMusicMode && !LingGanData.first) {
			callmode = (ImageView) ringingView
					.findViewById(R.id.callmode);
			callmode.setVisibility(View.VISIBLE);
		}
		return ringingView;
	}
	// Unmutes the stream that the mute button muted, if it was used, hides the view, drops queued messages and
	// closes the call.
	protected void dismiss() {
		if (muted) {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamMute(isMusicMode ? AudioManager.STREAM_MUSIC
					: AudioManager.STREAM_RING, false);
		}// 将设置为静音的全部恢复
		ringingView.setVisibility(View.GONE);
		// Clearing the queue keeps a pending CLOSE_VIDEO or UPDATE_INFO from acting on a view that
		// is already closed.
		hander.removeCallbacksAndMessages(null);
		CallUtil.getInstance().closeCall(context);
	}
	/**
	 * 发送短信给当前来电号码
	 */
	protected void refuseWithSms(String content) {
		// In music mode both reject methods return at once, so no SMS is sent and the call is not
		// ended.
		if(isMusicMode){
			return;
		}
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.send(context, content);
		new PhoneHandler(context).endCall();
		// The close is delayed 1000 ms, after the SMS send and end-call requests have been issued.
		hander.sendEmptyMessageDelayed(CLOSE_VIDEO, 1000);
	}

	/**
	 * 发送指定内容给指定号码
	 */
	protected void refuseWithSmsToNumber(String content, String number) {
		if(isMusicMode){
			return;
		}
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.sendSms(context, content, number);
		new PhoneHandler(context).endCall();
		hander.sendEmptyMessageDelayed(CLOSE_VIDEO, 1000);

	}

	// Holds the theme only weakly, so queued messages do not keep it alive; if it has been
	// collected, a message is ignored.
	static class MyHander extends Handler {
		WeakReference<ThemeType5> dialogReference = null;

		public MyHander(ThemeType5 dialog) {
			dialogReference = new WeakReference<ThemeType5>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			ThemeType5 theme5 = dialogReference.get();
			switch (msg.what) {
			case UPDATE_INFO:
				if (theme5 != null) {
					theme5.contactArea.setText(theme5.phoneComming);
				}
				break;
			case CLOSE_VIDEO:
				if (theme5 != null) {
					theme5.dismiss();
				}
				break;
			default:
				break;
			}
		} 
	}

	// Writes phoneComming from the background thread, then signals UPDATE_INFO; if the lookup
	// throws, the trace is printed and contactArea keeps its layout text.
	static class GetPhoneNoInfo extends Thread {

		WeakReference<ThemeType5> dialogReference = null;

		public GetPhoneNoInfo(ThemeType5 dialog) {
			dialogReference = new WeakReference<ThemeType5>(dialog);
		}

		@Override
		public void run() {
			super.run();
			ThemeType5 theme5 = dialogReference.get();
			if (theme5 != null) {
				try {
					theme5.phoneComming = CommonFunctions
							.getPhoneInfo(theme5.phoneNumber);
					theme5.hander.sendEmptyMessage(UPDATE_INFO);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public View getVideoView() {
		return videoView;
	}

	@Override
	public void resumeVideoView() {
		// videoView is null until loadWindowView runs, so resume and pause are no-ops before that.
		if (videoView != null) {
			videoView.resume();
		}
	}

	@Override
	public void pauseVideoView() {
		if (videoView != null) {
			videoView.pause();
		}

	}
}
