/*
 * Plays one video from a URL with Media3's ExoPlayer and switches between a fixed-height inline
 * player and full screen. onCreate reads the URL and title extras and builds the player; a
 * subclass binds playerView and calls setupPlayer. The player is paused in onPause and released in
 * onDestroy. The fullscreen flag records the current layout state, and toggleFullscreen flips it.
 */
package com.mirobex.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

public class VideoPlayerActivity
    extends AppCompatActivity
{

    String videoUrl, videoTitle;
    PlayerView playerView;
    ExoPlayer player;
    /**
     * True while the player fills the screen with the system bars hidden; toggleFullscreen reads
     * it to choose a branch and then flips it.
     */
    boolean fullscreen = false;

    void toggleFullscreen() {

        if (fullscreen) {
            // Salir de fullscreen
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            // The cast requires playerView to sit directly inside a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            // The inline height is 200 dp in pixels, e.g. 400 px at density 2.0.
            params.height = (int) (200 * getApplicationContext().getResources().getDisplayMetrics().density);
            playerView.setLayoutParams(params);
            fullscreen = false;
        } else {
            // Modo fullscreen
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(params);
            fullscreen = true;
        }
    }

    /**
     * playerView and player must both be set first. Playback starts as soon as the item is
     * prepared, scaled to fit without cropping.
     */
    void setupPlayer() {
        playerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(videoUrl);
        player.setMediaItem(mediaItem);
        player.prepare();
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Runs only when the activity handles orientation changes itself; otherwise the system
        // recreates it and onCreate sets the flag from the new orientation. Any other orientation
        // leaves the flag as it is, so the toggle just flips the current state.
        super.onConfigurationChanged(newConfig);
        // toggleFullscreen leaves the current state: landscape enters full screen, portrait exits.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreen = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreen = true;
        }
        toggleFullscreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoUrl = extras.getString("video");
            videoTitle = extras.getString("titulo");
        }
        // Only records the state that matches the orientation; the system bars and player size are
        // not changed here, so a landscape start keeps the layout's own height.
        fullscreen =
            getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        player = new ExoPlayer.Builder(this).build();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without releasing, so the position is kept; nothing in this class starts playback
        // again on return.
        player.setPlayWhenReady(false);
    }

}
