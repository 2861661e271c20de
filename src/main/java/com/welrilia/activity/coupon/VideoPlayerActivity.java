package com.welrilia.activity.coupon;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welrilia.activity.BaseFragmentActivity;
import com.welrilia.welrilia.R;

/**
 * Plays a video coupon full screen with media controls; the URL comes in the "videoUrl" extra.
 */
public class VideoPlayerActivity extends BaseFragmentActivity {

    public static final String VIDEO_URL = "videoUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        String videoUrl = getIntent().getStringExtra(VIDEO_URL);
        if (videoUrl == null) {
            finish();
            return;
        }
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Slides down on the way out, as it slid up on the way in.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_to_bottom);
    }
}
