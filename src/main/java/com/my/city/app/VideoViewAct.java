/*
 * Checks the URL first: a missing or blank one closes the screen, and links to video sites are
 * passed to ACTION_VIEW before closing. Otherwise it builds the layout in code, a black
 * FrameLayout with a centred VideoView and a spinner over it. Playback starts only in onPrepared,
 * at the position kept in the field. onPause and onSaveInstanceState store the current position so
 * that playback can resume after the activity is recreated. A playback error shows a toast and
 * closes the screen.
 */
package com.my.city.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.my.city.app.utils.Functions;

/**
 * Plays the video of a news item, given in the "video_url" extra, full screen with the standard
 * media controls. Links to video sites (YouTube) cannot be streamed by VideoView, so they are
 * handed to the app or browser that opens them and this screen closes.
 */
public class VideoViewAct extends BaseActivity {

    private VideoView videoView;
    private ProgressBar progressBar;
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String url = getIntent().getStringExtra("video_url");
        if (url == null || url.trim().length() == 0) {
            finish();
            return;
        }
        url = url.trim();
        String lower = url.toLowerCase();
        if (lower.contains("youtube.com") || lower.contains("youtu.be") || lower.contains("vimeo.com")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Functions.showToast(this, getString(R.string.no_application_avail));
            }
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The spinner sits centred over the video until it is prepared or fails.
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // After recreation, playback resumes from the stored position instead of from 0.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", 0);
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(android.view.View.GONE);
                // Seeks before starting, so a first start begins at 0 and a restored one at its
                // saved place.
                videoView.seekTo(position);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(android.view.View.GONE);
                Functions.showToast(VideoViewAct.this, getString(R.string.something_wrong_try_again_later));
                finish();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // videoView is null when onCreate finished early for a missing URL or a site link.
        if (videoView != null) {
            outState.putInt("position", videoView.getCurrentPosition());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Records where playback stood before pausing, so onPrepared seeks there if the player
            // prepares again.
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }
}
