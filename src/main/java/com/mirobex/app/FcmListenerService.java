/*
 * Handles Firebase Cloud Messaging for the app. It stores each new registration token and sends it
 * to the backend through GameDao, with the user's credentials and notification flags. It also
 * turns each incoming data message into a system notification. onMessageReceived reads the tipo,
 * titulo, mensaje, param, largeImg and largeText entries, picks a tap intent and a notification id
 * from tipo and param, and hands everything to showNotification. The token is kept in a private
 * preferences file so sendRegistration can send it again later on a new thread.
 */
package com.mirobex.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import api.GameDao;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import util.AppSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class FcmListenerService
    extends FirebaseMessagingService
{

    /**
     * Returns the literal "empty" when no token has been saved yet, and sendRegistration then
     * sends that string as the token.
     */
    public static String getSavedToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("_", Context.MODE_PRIVATE);
        return sharedPreferences.getString("fb", "empty");
    }

    /**
     * Each notification setting becomes "1" when enabled and "0" otherwise; both expressions give
     * the same mapping. Any exception is logged and reported to Crashlytics instead of being
     * thrown, so the caller learns nothing of a failed registration.
     */
    private static void registerDevice(String token) {
        try {
            GameDao.registerGcm(
                token
                , AppSettings.getUsername()
                , AppSettings.getPassword()
                , AppSettings.areGeneralNotificationsEnabled()?"1":"0"
                , !(AppSettings.areAlertNotificationsEnabled())?"0":"1"
                );
        } catch (Exception e) {
            Log.e("FcmListenerService", "Error en registrarDispositivoGCM", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showNotification(Context context, int id, String tipo, String titulo, String mensaje, Intent intent, String largeImgUrl, String largeText) {
        NotificationManager mgr = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        PendingIntent pendingIntent;
        // The request code is the notification id. FLAG_CANCEL_CURRENT cancels an earlier pending
        // intent that has the same code and an equal intent (extras ignored), so a newer message
        // with the same id replaces the older tap target.
        pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Resources res = context.getResources();
        // The bitmap is sized to the platform's large-icon dimensions, cut down to whole pixels.
        int height = ((int) res.getDimension(android.R.dimen.notification_large_icon_height));
        int width = ((int) res.getDimension(android.R.dimen.notification_large_icon_width));
        Bitmap figure = null;
        if (largeImgUrl != null) {
            try {
                // Picasso's get() loads synchronously, so this blocks until the image arrives or
                // fails; onMessageReceived runs off the main thread, where that is allowed. On
                // IOException figure stays null and the notification has no large icon.
                figure = Picasso.get().load(largeImgUrl).resize(width, height).get();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().log("Error obteniendo imagen de: " + largeImgUrl);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // titulo and mensaje must be non-null here. The HTML entity for the euro becomes the euro
        // sign, e.g. "10&euro;" becomes "10€".
        titulo = titulo.replace("&euro;", "\u20AC");
        mensaje = mensaje.replace("&euro;", "\u20AC");
        // The channel id must match the channel created in MirobexApp, or Android 8 and later will
        // not show the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "MIROBEX_NOTIF_CHANNEL")
            .setLargeIcon(figure)
            .setSmallIcon(R.drawable.ic_notificacion)
            .setTicker("Nueva notificación de Yambalú")
            .setWhen(System.currentTimeMillis())
            .setContentTitle(titulo)
            .setContentText(mensaje)
            .setContentIntent(pendingIntent)
            .setDefaults(0)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true);
        if (figure != null) {
            notificationBuilder.setLargeIcon(figure);
        }
        // Both preferences default to true when unset. Enabling vibration replaces the defaults
        // cleared in the builder, and disabling it clears any vibrate pattern.
        if (AppSettings.getPreferences().getBoolean("notif_vibrate", true)) {
            notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            notificationBuilder.setVibrate(null);
        }
        if (AppSettings.getPreferences().getBoolean("notif_led", true)) {
            // When enabled, the light blinks 500 ms on and 2000 ms off; zeros switch it off.
            notificationBuilder.setLights(0xFFFF8000, 500, 2000);
        } else {
            notificationBuilder.setLights(0, 0, 0);
        }
        // A non-empty largeText is shown expanded, with the short mensaje kept as the summary
        // line.
        if (largeText != null && largeText.length() > 0) {
            largeText = largeText.replace("&euro;", "\u20AC");
            notificationBuilder.setStyle(
                new NotificationCompat.BigTextStyle()
                    .bigText(largeText)
                    .setSummaryText(mensaje)
            );
        }
        // Posting with an id that is already on screen updates that notification instead of adding
        // a new one.
        mgr.notify(id, notificationBuilder.build());
    }

    public static void sendRegistration(Context context) {
        final String token = getSavedToken(context);
        Log.d("FcmListenerService", "sendRegistration: " + token);
        FirebaseCrashlytics.getInstance().log("Refreshed token: " + token);
        // registerDevice runs on its own thread so the caller does not wait for the GameDao call;
        // the thread is not joined and its outcome is not reported back.
        Thread t = new Thread(() ->
            registerDevice(token)
        );
        t.start();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String titulo, mensaje, largeImgUrl, largeImgText;
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        FirebaseCrashlytics.getInstance().log("Mensaje recibido from:" + from + ", data: " + data);
        String tipo = data.get("tipo");
        titulo = data.get("titulo");
        mensaje = data.get("mensaje");
        String querySearch, url;
        largeImgUrl = data.get("largeImg");
        if (largeImgUrl != null) {
            try {
                // Undoes URL encoding, e.g. %2F becomes /; Java always supports UTF-8, so the
                // catch does not run.
                largeImgUrl = URLDecoder.decode(largeImgUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {}
        }
        largeImgText = data.get("largeText");
        Intent intent = null;
        // The notification id is derived from the message parameter
        int nid = 0;
        // For juego and noticia, param must be a decimal integer; a missing or non-numeric value
        // makes parseInt throw, and no notification is posted.
        if ("juego".equalsIgnoreCase(tipo)) {
            intent = new Intent(this, DashboardActivity_.class);
            intent.putExtra("accion", "ver_juego");
            intent.putExtra("idJuego", Integer.parseInt(data.get("param")));
            nid = Integer.parseInt(data.get("param"));
        } else if ("noticia".equalsIgnoreCase(tipo)) {
            intent = new Intent(this, DashboardActivity_.class);
            intent.putExtra("accion", "ver_noticia");
            intent.putExtra("id", Integer.parseInt(data.get("param")));
            // Multiplying by 999 keeps news ids apart from game ids in most cases: news 12 gets id
            // 11988, while game 12 gets 12.
            nid = Integer.parseInt(data.get("param")) * 999;
        } else if ("busqueda".equalsIgnoreCase(tipo)) {
            intent = new Intent(this, DashboardActivity_.class);
            intent.putExtra("tipo", "busqueda");
            querySearch = data.get("param");
            intent.putExtra("query", querySearch);
            // querySearch must not be null. The id is the sum of the character codes, e.g. "ab"
            // gives 97 + 98 = 195, so a reordered string such as "ba" gets the same id and
            // replaces that notification.
            for (int c = 0; c < querySearch.length(); c++) {
                nid += querySearch.charAt(c);
            }
        } else if ("url".equalsIgnoreCase(tipo)) {
            url = data.get("param");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            for (int c = 0; c < url.length(); c++) {
                nid += url.charAt(c);
            }
        } else if ("promociones".equalsIgnoreCase(tipo)) {
            // promociones, and any tipo not listed, keep id 0, so each such message replaces the
            // previous one with id 0.
            intent = new Intent(this, DashboardActivity_.class);
            intent.putExtra("accion", "ver_promos");
        } else if ("market".equalsIgnoreCase(tipo)) {
            String pkg = data.get("param");
            // A missing or blank param falls back to the app's own package, and the id is then the
            // character-code sum of that name.
            if (pkg == null || pkg.trim().length() == 0) {
                pkg = "com.mirobex.app";
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
            for (int c = 0; c < pkg.length(); c++) {
                nid += pkg.charAt(c);
            }
        }
        // Any other tipo opens the app.
        if (intent == null) intent = new Intent(this, DashboardActivity_.class);
        showNotification(this, nid, tipo, titulo, mensaje, intent, largeImgUrl, largeImgText);
        Log.d("FcmListenerService", "Tipo: " + tipo + ", Mensaje: " + mensaje);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("FcmListenerService", "Refreshed token: " + token);
        FirebaseCrashlytics.getInstance().log("Refreshed token: " + token);
        // Saved under the key getSavedToken reads. apply() writes to disk asynchronously, but
        // later reads in this process see the new value at once.
        SharedPreferences sharedPref = this.getSharedPreferences("_", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("fb", token);
        editor.apply();
        // Registers at once on the service's thread, with no catch around the call.
        GameDao.registerGcm(
            token
            , AppSettings.getUsername()
            , AppSettings.getPassword()
            , AppSettings.areGeneralNotificationsEnabled()?"1":"0"
            , !(AppSettings.areAlertNotificationsEnabled())?"0":"1"
        );
    }

}
