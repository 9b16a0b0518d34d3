/*
 * Stand-in for Firebase Cloud Messaging's service (Google's push service can't be had here): a
 * plain Android service whose callbacks the host, or a test, calls with a RemoteMessage or a
 * new token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
