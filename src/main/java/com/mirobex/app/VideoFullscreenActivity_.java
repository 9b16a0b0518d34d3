/*
 * Extends VideoPlayerActivity to show its player in the activity_video_fullscreen layout. Once the
 * layout is set, onViewChanged binds the PlayerView and calls setupPlayer, which starts playing
 * the URL taken from the intent.
 */
package com.mirobex.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.ui.PlayerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoFullscreenActivity_
    extends VideoPlayerActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is installed only around the base onCreate; the registration goes to this
        // activity's own notifier, which setContentView notifies later.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Must come after super.onCreate: the onViewChanged it triggers calls setupPlayer, which
        // needs the player and videoUrl set there.
        setContentView(R.layout.activity_video_fullscreen);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        playerView = ((PlayerView) finder.internalFindViewById(R.id.videoView));
        setupPlayer();
    }

    @Override
    public void setContentView(int resourceId) {
        super.setContentView(resourceId);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.injector.notifyViewChanged(this);
    }

}
