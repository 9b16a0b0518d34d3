/*
 * Keeps the user's settings in the app's default SharedPreferences and exposes fixed server and
 * SMTP settings read from system properties. Every getter falls back to a default when its key is
 * absent, and every write uses apply. Screens raise a rating score through addRatingScore.
 * maybeRequestReview asks shouldAskForReview, and when the answer is yes it records the date,
 * zeroes the score and starts the Play in-app review flow. The country and platform lookups
 * combine stored values with string-array resources from the application context.
 */
package util;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.gms.tasks.Task;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mirobex.app.R;
import com.mirobex.app.MirobexApp;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import adapters.PriceFilter;
import adapters.SortOrder;

public class AppSettings {

    /**
     * Built once, when the class loads, from the plataformasDefault array, so the application
     * context must already exist at that point. getPlatforms falls back to it when no
     * "plataformas" set is stored.
     */
    public static HashSet<String> defaultPlatforms = new HashSet<>(Arrays.asList(MirobexApp.getAppContext().getResources().getStringArray(R.array.plataformasDefault)));
    /**
     * The one-element set {"all"} that getPlatforms returns whenever the all-platforms flag is on.
     * The same instance is handed out on each of those calls.
     */
    public static HashSet<String> allPlatforms = new HashSet<>(Collections.singletonList("all"));

    /** Scheme and host of the app's server; the system property mirobex.server points it elsewhere. */
    public static String serverUrl = System.getProperty("mirobex.server", "https://www.gamedeals.example");
    /** The SMTP server and account that util.MailSender sends through (system properties mirobex.smtp.*). */
    public static String mailHost = System.getProperty("mirobex.smtp.host", "smtp.mailhost.example");
    public static String mailPort = System.getProperty("mirobex.smtp.port", "25");
    public static String mailUser = System.getProperty("mirobex.smtp.user", "info@mailhost.example");
    public static String mailPassword = System.getProperty("mirobex.smtp.password", "YOUR_SMTP_PASSWORD");


    /**
     * Stores the current time in epoch milliseconds; shouldAskForReview measures its 14-day wait
     * from this value.
     */
    public static void markRatingShown(){
        getPreferences().edit().putLong("rating_date", new Date().getTime()).apply();
    }



    /**
     * Reads the stored score, adds to it and writes it back, so a negative score lowers it.
     * Example: 10 stored plus 3 gives 13, which passes the score check in shouldAskForReview.
     */
    public static void addRatingScore(int score){
        int ratingScore = getRatingScore()+score;
        getPreferences().edit().putInt("rating_score", ratingScore).apply();
    }

    /**
     * context is cast to Activity in the completion listener, so it must be one.
     */
    public static void maybeRequestReview(Context context){



        if (shouldAskForReview()){

            // The date and score are updated before the request is made, so even a failed request
            // restarts both the 14-day wait and the score count.
            markRatingShown();
            resetRatingScore();
            ReviewManager manager = ReviewManagerFactory.create(context);


            // podría requerir un poco de tiempo, asi que deferir el chequeo con api
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // Runs asynchronously once requestReviewFlow completes, after maybeRequestReview has
            // already returned.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // Obtener un objeto reviewInfo
                    ReviewInfo reviewInfo = task.getResult();

                    FirebaseCrashlytics.getInstance().log("Review generada: " + reviewInfo);

                    manager.launchReviewFlow( (Activity) context,reviewInfo);
                } else {
                    // Hay algún problema.
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                    Log.e("MIROBEX_RATING_SCORE","[showReviewGPlay] Error generando Review: " + task.getException().getMessage());
                }
            });


        }


    }

    public static Date getRatingDate(){

        // 0 is the default for a missing key and means no prompt has been recorded; null is
        // returned so that shouldAskForReview skips the wait check.
        long millis = getPreferences().getLong("rating_date",0);
        if (  millis > 0){
            return new Date(millis);
        }
        return null;
    }

    public static String getSecondHomeTab() {
        return getPreferences().getString("tira_home2", "NOVEDADES");
    }

    public static String getHomeTab() {
        return getPreferences().getString("tira_home", "DESTACADOS");
    }


    public static void setSecondHomeTab(String tira) {
        getPreferences().edit().putString("tira_home2", tira).apply();
    }

    public static void setHomeTab(String tira) {
        getPreferences().edit().putString("tira_home", tira).apply();
    }

    public static PriceFilter getPriceFilter(){
        Integer option = getPreferences().getInt("filtroprecio", PriceFilter.TODOS.getValue());
        if (option == null ) {
            return PriceFilter.TODOS;
        }

        return PriceFilter.fromValue(option);
    }

    public static void setPriceFilter(PriceFilter option){
        getPreferences().edit().putInt("filtroprecio",option.getValue()).apply();
    }

    public static SortOrder getOrderFilter(){
        // Stored the same way as the price filter, with POPULARIDAD as the default.
        Integer option = getPreferences().getInt("filtroorden", SortOrder.POPULARIDAD.getValue());
        if (option == null ) {
            return SortOrder.POPULARIDAD;
        }

        return SortOrder.fromValue(option);
    }

    public static void setOrderFilter(SortOrder option){
        getPreferences().edit().putInt("filtroorden",option.getValue()).apply();
    }



    /**
     * When no "locale" is stored, returns the device configuration locale and stores its language
     * if it is "es" or "en", otherwise "es". Later calls build a Locale from the stored language
     * alone. Example: on a fr_FR device the first call returns fr_FR and stores "es", and the next
     * call returns Locale("es").
     */
    public static Locale getLocale() {

        String locale = getPreferences().getString("locale", null);

        Locale loc;

        if (locale == null) {

            loc = MirobexApp.getAppContext().getResources().getConfiguration().locale;
            String localeLang = "es";

            if ("es".equalsIgnoreCase(loc.getLanguage()) || "en".equalsIgnoreCase(loc.getLanguage())) {
                localeLang = loc.getLanguage();
            } else {
                localeLang = "es";
            }
            getPreferences().edit().putString("locale", localeLang).apply();

        } else {
            loc= new Locale(locale);
        }
        return loc;
    }

    public static String getName() {
        return getPreferences().getString("nombre", null);
    }

    public static String getCurrency() {
        return getPreferences().getString("moneda", "EUR");
    }

    public static String getCountryCode() {
        return getPreferences().getString("pais", "ESP");
    }

    /**
     * Finds the stored code in paisesValues and returns the entry at the same index of
     * paisesOptions, so the two arrays must stay aligned. The loop stops at the first match, and
     * the method returns null when the code is absent.
     */
    public static String getCountryName() {
        String result = null;
        Resources resources = MirobexApp.getAppContext().getResources();
        String[] countries = resources.getStringArray(R.array.paisesOptions);
        String[] countriesValues = resources.getStringArray(R.array.paisesValues);

        String currentCountry = getCountryCode();
        for (int i = 0; result == null && i < countriesValues.length; i++ ){
            if ( countriesValues[i].equals( currentCountry )){
                result = countries[i];
            }
        }

        return result;
    }

    public static String getPassword() {
        return getPreferences().getString("password", null);
    }

    public static String getUsername() {
        return getPreferences().getString("usuario", null);
    }

    public static String getTheme() {
        return getPreferences().getString("tema", "SYSTEM");
    }

    public static boolean areAlertNotificationsEnabled() {
        return getPreferences().getBoolean("notificaciones_alertas", true);
    }

    public static boolean areGeneralNotificationsEnabled() {
        return getPreferences().getBoolean("notificaciones_generales", true);
    }

    public static boolean isAllPlatforms() {
        return getPreferences().getBoolean("todas_plataformas", true);
    }

    public static void setAllPlatforms(boolean allPlatforms) {
        getPreferences().edit().putBoolean("todas_plataformas", allPlatforms).apply();
    }

    /**
     * The all-platforms flag defaults to true, so {"all"} is returned until it is switched off.
     * After that, the stored set is returned, or defaultPlatforms when none is stored.
     */
    public static HashSet<String> getPlatforms() {
        if (AppSettings.isAllPlatforms()) {

            Log.d("JMP_SETTINGS", "Plataformas settings (3): [ALL]");

            return allPlatforms;
        } else {

            Log.d("JMP_SETTINGS", "Plataformas settings (3):" + getPreferences().getStringSet("plataformas", defaultPlatforms).toString());
            return (HashSet<String>) getPreferences().getStringSet("plataformas", defaultPlatforms);
        }
    }

    public static void setPlatforms(HashSet<String> platforms) {
        getPreferences().edit().putStringSet("plataformas", platforms).apply();
    }

    public static SharedPreferences getPreferences() {
        // Looked up again on every call, always for the application context, never for an
        // Activity's.
        return PreferenceManager.getDefaultSharedPreferences(MirobexApp.getAppContext());
    }

    public static boolean areAnimationsEnabled() {
        return getPreferences().getBoolean("animaciones", true);
    }

    public static int getRatingScore(){
        return getPreferences().getInt("rating_score", 0);
    }

    public static void resetRatingScore(){
        getPreferences().edit().putInt("rating_score",0).apply();
    }

    /**
     * Returns true only when the score is above 12 and either no rating date exists or at least 14
     * whole days have passed. abs makes a date in the future count as well. Example: 13 days and
     * 23 hours converts to 13 days, so the result is false.
     */
    public static boolean shouldAskForReview(){
        boolean timeToAsk = true;
        int ratingScore = getRatingScore();
        Date rd = getRatingDate();
        if (  rd != null){
            Date curr = new Date();
            long diff = Math.abs(curr.getTime() - rd.getTime());
            long wait = 14; // días de espera
            timeToAsk = (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= wait);
        }
        return (ratingScore > 12 && timeToAsk);
    }
}
