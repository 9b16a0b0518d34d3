package com.mirobex.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import overlay.FadeOverlay;

/**
 * Removes the overlay once the fade-out animation finishes.
 */
class FadeOutListener extends AnimatorListenerAdapter {
    final DashboardActivity dashboardActivity;
    final FadeOverlay overlay;

    FadeOutListener(DashboardActivity activity, FadeOverlay fadeOverlay) {
        this.dashboardActivity = activity;
        this.overlay = fadeOverlay;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        overlay.remove();
    }
}
