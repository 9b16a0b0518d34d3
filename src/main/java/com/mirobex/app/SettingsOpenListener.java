package com.mirobex.app;

import android.content.Intent;

import banner.BannerAction;

/**
 * Opens the system settings screen from the offline banner's secondary action.
 */
class SettingsOpenListener implements BannerAction.BannerActionListener {
    final DashboardActivity dashboardActivity;

    SettingsOpenListener(DashboardActivity activity) {
        this.dashboardActivity = activity;
    }

    @Override
    public void onClick(BannerAction banner) {
        dashboardActivity.startActivity(new Intent("android.settings.SETTINGS"));
    }
}
