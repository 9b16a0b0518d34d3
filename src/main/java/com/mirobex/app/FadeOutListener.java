/*
 * Attached to the splash exit fade by DashboardActivity.fadeOutOverlay; it acts only when the fade
 * ends.
 */
package com.mirobex.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.core.splashscreen.SplashScreenViewProvider;

/**
 * Removes the overlay once the fade-out animation finishes.
 */
class FadeOutListener extends AnimatorListenerAdapter {
    final DashboardActivity dashboardActivity;
    final SplashScreenViewProvider overlay;

    FadeOutListener(DashboardActivity activity, SplashScreenViewProvider fadeOverlay) {
        this.dashboardActivity = activity;
        this.overlay = fadeOverlay;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        overlay.remove();
    }
}
