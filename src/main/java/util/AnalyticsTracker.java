/*
 * Sends app usage events to Firebase Analytics through one FirebaseAnalytics instance that a
 * static field holds and every tracker shares. forContext fills that field on its first call and
 * returns a new stateless wrapper each time, so it must run before any log method, since they all
 * read the field directly. The game-based events build the same four item parameters from a
 * GameDetail and add an event-specific extra value.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import model.GameDetail;

public class AnalyticsTracker {

    /**
     * Private, so instances come only from forContext, which makes sure the shared instance
     * exists.
     */
    private AnalyticsTracker() {

    }

    private static FirebaseAnalytics analytics;

    public static AnalyticsTracker forContext(Context context) {
        // Only the first call's context is used; later calls reuse the stored instance.
        if (analytics == null) { analytics = FirebaseAnalytics.getInstance(context); }
        return new AnalyticsTracker();
    }

    public void logCreateAlert(Context context, GameDetail game, String destination) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(game.gameId));
        // ITEM_NAME carries the cover URL when it is non-null and non-empty, else the title; a
        // game with coverUrl "" and title "X" logs "X".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, (game.coverUrl != null && !game.coverUrl.isEmpty() ? game.coverUrl : game.title));
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, game.originalTitle);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, game.publisher);
        // A custom parameter beside the standard Firebase keys, logged under the "create_alert"
        // event.
        bundle.putString("destination",destination);
        analytics.logEvent("create_alert", bundle);
    }

    public void logSearch(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
        analytics.logEvent("search", bundle);
    }

    public void setScreen(Activity activity, String screenName) {
        // Passing null as the class override lets Firebase record the activity's own class name.
        analytics.setCurrentScreen(activity, screenName, null);
    }

    public void logViewItem(GameDetail game) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(game.gameId));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, (game.coverUrl != null && !game.coverUrl.isEmpty() ? game.coverUrl : game.title));
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, game.originalTitle);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, game.publisher);
        analytics.logEvent("view_item", bundle);
    }

    public void logWebView(String destination) {
        Bundle bundle = new Bundle();
        bundle.putString("value", destination);
        analytics.logEvent("ver_web", bundle);
    }

    public void logVideoView(GameDetail game, String videoId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(game.gameId));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, (game.coverUrl != null && !game.coverUrl.isEmpty() ? game.coverUrl : game.title));
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, game.originalTitle);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, game.publisher);
        // The video id is sent under the key "video_url".
        bundle.putString("video_url", videoId);
        analytics.logEvent("ver_video", bundle);
    }
};
