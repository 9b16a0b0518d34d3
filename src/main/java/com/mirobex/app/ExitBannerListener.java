package com.mirobex.app;

import banner.BannerAction;

/**
 * Behavior for the offline banner close button: dismisses the banner and
 * closes the activity.
 */
class ExitBannerListener implements BannerAction.BannerActionListener {
    final DashboardActivity dashboardActivity;

    ExitBannerListener(DashboardActivity activity) {
        this.dashboardActivity = activity;
    }

    @Override
    public void onClick(BannerAction banner) {
        banner.dismiss();
        dashboardActivity.finish();
    }
}
