/*
 * Plays a remote tutorial video that halts at fixed timestamps, lets the user step forward and
 * back between them, and then shows a close panel before the host removes the fragment. All
 * playback control runs through one Handler. Taps and player callbacks post PAUSE, NEXT, BACK,
 * CLOSE or CLOSE_FRAGMENT, and the callback reads and moves the shared checkpoint index flag.
 * PAUSE re-posts itself every 50 ms until the position passes the current checkpoint, then pauses.
 * The host activity must implement IJurisdiction, whose removeJurisdictionView is called last,
 * after the shrink animation.
 */
package com.velrario.plugin.linggan.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.util.NetConnectUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class VideoJurisdictionFragment extends Fragment implements View.OnClickListener {
    private ImageView back;
    private ImageView esc;
    private ImageView next;
    private View waitAni;
    private View wait;
    private LinearLayout close;
    private VideoView videoview;
    private RelativeLayout jurisdictionview;
    private IJurisdiction jurisdiction;
    private String url;
    private final int PAUSE = 0, NEXT = 1, BACK = 2, CLOSE = 3, CLOSE_FRAGMENT = 4;
    /**
     * Checkpoint positions in milliseconds, filled in ascending order in onCreate; flag indexes
     * into this list.
     */
    private List<Integer> list = new LinkedList<>();
    /**
     * Returning false lets the Handler's own handleMessage run as well after each case.
     */
    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PAUSE:
                    next.setVisibility(View.INVISIBLE);
                    // This is a polling loop: until the position passes the checkpoint at index
                    // flag, the message is reposted after 50 ms. Playback therefore stops up to
                    // about 50 ms after, for example, 16480 ms, and the next button appears only
                    // then.
                    if (getPosition() > list.get(flag)) {
                        next.setVisibility(View.VISIBLE);
                        videoview.pause();
                    } else {
                        handler.sendEmptyMessageDelayed(PAUSE, 50);
                    }
                    break;
                case NEXT:
                    // Taps are ignored while the video plays. While checkpoints remain (position
                    // at or before 36690), this branch resumes, advances flag and polls for the
                    // next stop. For example, paused near 28000 with flag 2, it sets flag to 3 and
                    // stops again after 36690. Past the last checkpoint it resumes without polling
                    // and hides next, so the video runs to completion.
                    if (!videoview.isPlaying() && getPosition() <= list.get(list.size() - 1)) {
                        videoview.start();
                        flag++;
                        handler.sendEmptyMessage(PAUSE);
                    } else if (!videoview.isPlaying() && (getPosition() > list.get(list.size() - 1))) {
                        next.setVisibility(View.INVISIBLE);
                        videoview.start();
                    }
                    break;
                case BACK:
                    // With flag at 0 or 1 there is no earlier segment start, so playback restarts
                    // from 0 and stops at the first checkpoint again. Past the last checkpoint
                    // plus 100 ms, it replays from list[2] (28000) to list[3] without changing
                    // flag. Otherwise it seeks to list[flag - 2] and decrements flag. For example,
                    // paused near 28000 with flag 2, it seeks to 16480, sets flag to 1 and stops
                    // after 21360, which replays the previous segment.
                    if (flag <= 1) {
                        videoview.seekTo(0);
                        videoview.start();
                        if (flag > 0) {
                            flag--;
                        }
                        handler.sendEmptyMessage(PAUSE);
                    } else if (flag > 1 && getPosition() > (list.get(list.size() - 1) + 100)) {
                        videoview.seekTo(list.get(list.size() - 2));
                        videoview.start();
                        handler.sendEmptyMessage(PAUSE);
                    } else {
                        videoview.seekTo(list.get(flag - 2));
                        videoview.start();
                        flag--;
                        handler.sendEmptyMessage(PAUSE);
                    }
                    break;
                case CLOSE:
                    // Replaces the player with the close panel; its three images are looked up
                    // through the activity rather than this fragment's view. Setting isPass to
                    // false makes the next esc tap run closeView instead of posting CLOSE again.
                    PluginApplication.getInstance().initImageLoader(PluginApplication.getInstance().getApplicationContext());
                    ImageLoader.getInstance().displayImage("drawable://2130837672", (ImageView) getActivity().findViewById(R.id.iv_close1), PluginApplication.instance.options);
                    ImageLoader.getInstance().displayImage("drawable://2130837673", (ImageView) getActivity().findViewById(R.id.iv_close2), PluginApplication.instance.options);
                    ImageLoader.getInstance().displayImage("drawable://2130837674", (ImageView) getActivity().findViewById(R.id.iv_close3), PluginApplication.instance.options);
                    close.setVisibility(View.VISIBLE);
                    next.setVisibility(View.INVISIBLE);
                    back.setVisibility(View.INVISIBLE);
                    videoview.setVisibility(View.INVISIBLE);
                    videoview.stopPlayback();
                    esc.setImageDrawable(getResources().getDrawable(R.drawable.v4_jurisdiction_close_click));
                    isPass = false;
                    break;
                case CLOSE_FRAGMENT:
                    jurisdiction.removeJurisdictionView();
                    break;
            }
            return false;
        }
    };
    Handler handler = new Handler(messageCallback);
    /**
     * Index into list of the checkpoint that playback is heading toward; starts at 0.
     */
    private int flag = 0;
    /**
     * True until the close panel has been shown; decides what an esc tap does.
     */
    private boolean isPass = true;
    /**
     * Position in ms that the player seeks to when playback completes.
     */
    private int endTime;
    /**
     * Set on completion so that the next tap on next closes instead of resuming; a tap on back
     * clears it.
     */
    private boolean isEnd = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getString(R.string.jurisdiction_video_url);
        // The order must stay ascending, because NEXT and BACK compare the position with the last
        // entry and step to neighbours by flag.
        list.add(16480);
        list.add(21360);
        list.add(28000);
        list.add(36690);
        endTime = 56840;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host implements IJurisdiction; CLOSE_FRAGMENT uses
        // this reference.
        jurisdiction = (IJurisdiction) context;
    }

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.include_jurisdiction_view, null);
        back = (ImageView) view.findViewById(R.id.jurisdiction_back);
        esc = (ImageView) view.findViewById(R.id.jurisdiction_esc);
        next = (ImageView) view.findViewById(R.id.jurisdiction_next);
        close = (LinearLayout) view.findViewById(R.id.jurisdiction_close);

        videoview = (VideoView) view.findViewById(R.id.videoview);
        wait = view.findViewById(R.id.preview_wait);
        waitAni = view.findViewById(R.id.preview_wait_ani);
        jurisdictionview = (RelativeLayout) view.findViewById(R.id.jurisdiction_view);

        // The background gets a listener with no case in onClick; being clickable, it consumes
        // taps that would otherwise reach views beneath it.
        jurisdictionview.setOnClickListener(this);
        esc.setOnClickListener(this);

        NetConnectUtil netConnectUtil = new NetConnectUtil();
        boolean connected = netConnectUtil.isMobileConnected(getContext());

        // Without a connection the video is never set up; CLOSE shows the close panel straight
        // away and a toast gives the reason.
        if (connected) {
            videoview.setVideoURI(Uri.parse(url));
            videoview.getHolder().setFormat(PixelFormat.TRANSPARENT);
            // The transparent surface is placed above the window, so the video draws over the
            // fragment's other views.
            videoview.setZOrderOnTop(true);
        } else {
            handler.sendEmptyMessage(CLOSE);
            Toast.makeText(PluginApplication.instance, getResources()
                    .getString(R.string.toast_no_net), Toast.LENGTH_SHORT).show();
        }

        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Back and next only get click listeners here, so they do nothing until the video
                // is ready; polling then starts toward list[0].
                mp.start();
                click();
                handler.sendEmptyMessage(PAUSE);
            }
        });

        videoview.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        wait.setVisibility(View.VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        wait.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Instead of ending, playback jumps to endTime and shows next; because isEnd is
                // now set, tapping next leads to CLOSE.
                isEnd = true;
                mp.seekTo(endTime);
                next.setVisibility(View.VISIBLE);
            }
        });

        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Detaching back stops taps on it from restarting playback before the close panel
                // appears.
                back.setOnClickListener(null);
                handler.sendEmptyMessage(CLOSE);
                return false;
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        // The buffering spinner rotates only while the fragment is resumed; onResume starts it
        // again.
        waitAni.clearAnimation();
        super.onPause();
    }

    @Override
    public void onResume() {
        waitAnimation();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops the 50 ms PAUSE poll and any delayed CLOSE_FRAGMENT from
        // acting after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private void click() {
        back.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    private void waitAnimation() {
        // One full turn about the view's centre every second, repeated indefinitely at constant
        // speed.
        RotateAnimation animation = new RotateAnimation(0f, 359f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        waitAni.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jurisdiction_back:
                isEnd = false;
                handler.sendEmptyMessage(BACK);
                break;
            case R.id.jurisdiction_next:
                if (isEnd) {
                    back.setOnClickListener(null);
                    handler.sendEmptyMessage(CLOSE);
                } else {
                    handler.sendEmptyMessage(NEXT);
                }
                break;
            case R.id.jurisdiction_esc:
                // Before the close panel shows, esc shows it; afterwards, esc shrinks and removes
                // the view.
                if (isPass == true) {
                    handler.sendEmptyMessage(CLOSE);
                } else {
                    closeView();
                }
                break;
            default:
                break;
        }
    }

    private void closeView() {
        closeViewAnimator(jurisdictionview);
        // The 500 ms delay equals the shrink duration in closeViewAnimator, so the host removes
        // the view only after it has shrunk to nothing.
        handler.sendEmptyMessageDelayed(CLOSE_FRAGMENT, 500);
    }

    public int getPosition() {
        return videoview.getCurrentPosition();
    }

    public void closeViewAnimator(View view) {
        // Scales the view from full size to zero on both axes, around its pivot.
        ObjectAnimator closeAnim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1, 0),
                PropertyValuesHolder.ofFloat("scaleY", 1, 0));
        closeAnim.setDuration(500);
        closeAnim.start();
    }
}
