/*
 * Sets up the app at startup. It clears the image directory and keeps the application context in a
 * static field for code that has no Context of its own. It then creates the notification channel
 * that FcmListenerService posts to and applies the night mode chosen in settings. markForeground
 * and markBackground set a static flag.
 */
package com.mirobex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import base.BaseApplication;
import util.AppSettings;
import util.AppUtils;

public class MirobexApp
    extends BaseApplication
{

    private static boolean inForeground;
    static Context appContext;

    public static void markBackground() {
        inForeground = false;
    }

    public static void markForeground() {
        inForeground = true;
    }

    /**
     * Creating a channel whose id already exists keeps the user's importance settings for it, so
     * this runs on every start without resetting them.
     */
    private void createNotificationChannel2() {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel("MIROBEX_NOTIF_CHANNEL", "Notificaciones de juegos", importance);
        channel.setDescription("Notificaciones cuando se crea una alerta de un juego, ya sea de precio, disponibilidad o idioma");
        channel.setLightColor(Color.argb(255, 255, 143, 0));
        channel.enableVibration(true);
        channel.enableLights(true);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("JMP-INIT", "Borrando directorio de imagenes");
        AppUtils.deleteImageDirectory();
        // getAppContext returns null until this assignment runs in Application.onCreate.
        appContext = getApplicationContext();
        createNotificationChannel2();
        // Forzar el modo elegido en preferencias
        int mode = 0;
        if ("DARK".equals(AppSettings.getTheme())) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if ("LIGHT".equals(AppSettings.getTheme())) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if ("SYSTEM".equals(AppSettings.getTheme())) {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        } else {
            // A missing or unrecognized theme value leaves AppCompat's default night mode as it
            // is.
            return;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
