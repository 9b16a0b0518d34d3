/*
 * Static helpers that the screens call: currency formatting, resource lookup by name with a
 * generic fallback, Picasso image loading, Snackbar messages, the loading indicator, the keyboard,
 * account state kept in AppSettings, navigation to the game detail through DashboardActivity, and
 * mail. Many return quietly when given a null view, activity or URL. Helpers that need a context
 * but take none use the application's context. Logout and the login dialog act on the screen only
 * when the activity is a DashboardActivity; other activities just lose the stored account.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.MirobexApp;
import com.mirobex.app.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import app.ui.GameDetailFragment4;
import app.ui.HomeFragment2;
import app.ui.LoginFragment;
import model.Dlc;
import model.GameSummary;

/**
 * Helpers shared by the screens: prices, images, messages, loading indicators, keyboard, the
 * account state, opening games and links, and the mail that the report forms send.
 */
public class AppUtils {

    /** Text of the search being shown, so that the suggestions skip it; the app keeps none, so none is skipped. */
    private static final String searchText = "";

    /**
     * Private constructor: only the static members are meant to be used.
     */
    private AppUtils() {
    }

    // ======================== Prices, titles, icons ========================

    public static String formatPrice(float price, Context context) {
        // Spanish number conventions are used whatever the device locale, so the decimal separator
        // is a comma; the currency comes from the settings, and Currency.getInstance throws
        // IllegalArgumentException for a code it does not know.
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("es", "ES"));
        format.setCurrency(Currency.getInstance(AppSettings.getCurrency()));
        return format.format(price);
    }

    /** The Spanish title when there is one, else the original title. */
    public static String getDisplayTitle(String title, String spanishTitle) {
        // Blank or whitespace-only Spanish titles count as missing: ("Star Racer", "  ") gives
        // "Star Racer".
        return spanishTitle != null && !spanishTitle.trim().isEmpty() ? spanishTitle : title;
    }

    public static void setTitleText(TextView textView, String title, String spanishTitle) {
        textView.setText(getDisplayTitle(title, spanishTitle));
    }

    public static int getPlatformIconRes(Context context, String platformId) {
        // Looks up a drawable named plataforma_ plus the lower-cased id, so "PS5" gives
        // plataforma_ps5. getIdentifier returns 0 when there is no such drawable, and a null id
        // skips the lookup; both end at the generic icon.
        int id = platformId == null ? 0 : context.getResources().getIdentifier(
                "plataforma_" + platformId.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
        return id != 0 ? id : R.drawable.plataforma_generica;
    }

    public static int getFlagResource(String countryCode) {
        // The application's context is used because no context is passed in; "ES" looks up
        // bandera_es, with the generic flag as the fallback.
        Context context = MirobexApp.getAppContext();
        int id = countryCode == null ? 0 : context.getResources().getIdentifier(
                "bandera_" + countryCode.toLowerCase(Locale.ROOT), "drawable", context.getPackageName());
        return id != 0 ? id : R.drawable.bandera_generica;
    }

    /** The flag of a store's country, given the country code. */
    public static int getDrawableId(Context context, String countryCode) {
        return getFlagResource(countryCode);
    }

    public static int getVersionIcon(boolean digital) {
        return digital ? R.drawable.version_digital : R.drawable.version_fisica;
    }

    public static int getRatingIcon(Context context, String rating) {
        // Case-insensitive prefix test: "pegi 12" and "PEGI" both give the PEGI icon, while null
        // or any other text gives the generic one.
        return rating != null && rating.toUpperCase(Locale.ROOT).startsWith("PEGI") ? R.drawable.rating_pegi : R.drawable.rating_generico;
    }

    /** Free shipping, or a paid one. */
    public static int getShippingIcon(Context context, String shippingCost) {
        // Only null, empty or exactly "0" count as free; "0.00" or "0,00" gives the paid icon.
        return shippingCost == null || shippingCost.isEmpty() || shippingCost.equals("0") ? R.drawable.envio_gratis : R.drawable.envio_pago;
    }

    /** 1 in stock, 2 on order, anything else not available. */
    public static int getAvailabilityColor(int availability) {
        Context context = MirobexApp.getAppContext();
        switch (availability) {
            case 1:
                return ContextCompat.getColor(context, R.color.disponible);
            case 2:
                return ContextCompat.getColor(context, R.color.bajo_pedido);
            default:
                return ContextCompat.getColor(context, R.color.no_disponible);
        }
    }

    public static String getStoreLogoUrl(String storeCode) {
        // serverUrl is read at each call, so a server address changed at run time is followed;
        // code X gives serverUrl + "/img/tiendas/X.png".
        return AppSettings.serverUrl + "/img/tiendas/" + storeCode + ".png";
    }

    public static void tintMenuItem(MenuItem item, int color) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate() gives this icon its own drawable state, so the filter does not tint other
            // users of the same resource; SRC_ATOP keeps the icon's shape and paints it in the
            // colour.
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            item.setIcon(icon);
        }
    }

    public static void tintMenu(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            tintMenuItem(menu.getItem(i), color);
        }
    }

    public static void setupOptionsMenu(Menu menu, Activity activity) {
        // White on a night theme, else the theme's on-surface colour.
        tintMenu(menu, ContextCompat.getColor(activity, isNightMode(activity) ? R.color.white : R.color.md_theme_onSurface));
    }

    // ======================== Images ========================

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (url == null || url.isEmpty() || imageView == null) {
            return;
        }
        // Picasso.get() returns the singleton that BaseApplication installs when the app starts.
        Picasso.get().load(url).into(imageView);
    }

    /** A store's logo, from the store's id that its callers hold. */
    public static void loadImage(Context context, ImageView imageView, String storeCode) {
        // A null or empty code becomes a null URL, which the other loadImage skips, leaving the
        // view as it was.
        loadImage(context, storeCode == null || storeCode.isEmpty() ? null : getStoreLogoUrl(storeCode), imageView);
    }

    public static void deleteImageDirectory() {
        // The imagenes folder under the cache directory, or under the JVM temp directory when
        // there is no application context.
        File dir = new File(MirobexApp.getAppContext() == null ? System.getProperty("java.io.tmpdir") : MirobexApp.getAppContext().getCacheDir().getPath(), "imagenes");
        File[] files = dir.listFiles();
        // listFiles is null when the folder does not exist. Only entries directly inside are
        // deleted, and a subfolder that still holds files stays, because delete removes only empty
        // folders.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    // ======================== Screen ========================

    public static boolean isTablet(Context context) {
        // Compares the screen-size bits, so LARGE and XLARGE both count as tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen(Context context) {
        // Uses the current width, so unlike isTablet it follows the orientation: a phone turned
        // sideways may pass 600dp.
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    /** Whether details open in their compact, dialog form (on large screens), which carries its own title and buttons. */
    public static boolean isCompact(Context context) {
        return isLargeScreen(context);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNightMode(Context context) {
        // Masks out the night bits; UI_MODE_NIGHT_UNDEFINED counts as not night.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void configurePager(ViewPager viewPager) {
        // Keeps two pages alive on each side of the current one, and converts the pager_margin
        // dimension to pixels for the gap between pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(viewPager.getResources().getDimensionPixelSize(R.dimen.pager_margin));
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static TextInputLayout getTextInputLayout(View field) {
        ViewParent parent = field.getParent();
        // Walks up the parents to the nearest TextInputLayout and returns null if there is none.
        // The field itself is not tested, and a field with no parent also gives null.
        while (parent != null && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        return (TextInputLayout) parent;
    }

    // ======================== Loading, keyboard, messages ========================

    public static void showLoading(Activity activity) {
        if (activity != null) {
            // Passes the indicator itself to showLoading(View), which finds it again by id; this
            // works because View.findViewById also matches the view it is called on.
            showLoading(activity.findViewById(R.id.loading_indicator));
        }
    }

    public static void showLoading(View view) {
        // Searches the view's own tree, so either a screen's root view or the indicator itself
        // works; when no indicator is found, nothing happens.
        View indicator = view == null ? null : view.findViewById(R.id.loading_indicator);
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    public static void hideLoading(Activity activity) {
        if (activity != null) {
            hideLoading(activity.findViewById(R.id.loading_indicator));
        }
    }

    public static void hideLoading(View view) {
        View indicator = view == null ? null : view.findViewById(R.id.loading_indicator);
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
    }

    /** Nothing is prepared ahead: the forms show their progress through showLoading. */
    public static void prepareLoadingDialog() {
    }

    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // The keyboard is hidden only when some view has focus, because its window token is
        // needed.
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showMessage(View view, CharSequence text) {
        // Long Snackbar by default.
        showMessage(view, text, Snackbar.LENGTH_LONG);
    }

    public static void showMessage(View view, CharSequence text, int duration) {
        if (view != null) {
            Snackbar.make(view, text, duration).show();
        }
    }

    public static void showMessage(View view, int text) {
        showMessage(view, text, Snackbar.LENGTH_LONG);
    }

    public static void showMessage(View view, int text, int duration) {
        if (view != null) {
            // Resolves the string resource against the view's context before showing it.
            showMessage(view, view.getContext().getString(text), duration);
        }
    }

    public static void showMessage(Activity activity, int text, int duration) {
        // The activity's content view anchors the Snackbar, so the activity must not be null here.
        showMessage(activity.findViewById(android.R.id.content), text, duration);
    }

    // ======================== Account ========================

    public static boolean isLoggedIn() {
        String user = AppSettings.getUsername();
        String password = AppSettings.getPassword();
        // A stored user and a stored password must both be non-empty; if either is missing, the
        // user counts as logged out.
        return user != null && !user.isEmpty() && password != null && !password.isEmpty();
    }

    /** The password as the server keeps it: the SHA-1 of the text, in hexadecimal. */
    public static String encryptPassword(String password) {
        try {
            // Uses the UTF-8 bytes, so the hash does not depend on the device's default encoding.
            // Each of the 20 digest bytes becomes two lower-case hex digits, giving 40 characters:
            // %02x turns 0x0a into "0a" and -1 into "ff". A null password throws
            // NullPointerException.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected; wrapping it as
            // unchecked means callers need not catch it.
            throw new IllegalStateException(e);
        }
    }

    public static void logout(Activity activity) {
        logout(activity, false);
    }

    /** Forgets the account, shows Home with the logged-out menu; expired asks to log in again. */
    public static void logout(Activity activity, boolean expired) {
        // Removes the three account keys in one edit. apply() writes in the background, but later
        // reads of the same preferences already see the removal.
        AppSettings.getPreferences().edit().remove("usuario").remove("password").remove("nombre").apply();
        if (activity instanceof DashboardActivity) {
            DashboardActivity dashboard = (DashboardActivity) activity;
            dashboard.updateNavMenuForUser();
            dashboard.replaceFragment(HomeFragment2.newInstance());
            if (expired) {
                showLoginDialog(activity, true);
            }
        }
    }

    /** The server refused the account: it is logged out and asked to log in again. */
    public static void handleLoginError(Activity activity, boolean expired) {
        // Logs out without the expired prompt, so the login dialog opens only once, here, and
        // shows the expired message only when asked.
        logout(activity, false);
        showLoginDialog(activity, expired);
    }

    public static void showLoginDialog(Activity activity, boolean expired) {
        if (activity instanceof DashboardActivity) {
            if (expired) {
                // The message is anchored on the content view and shown before the login dialog
                // opens.
                showMessage(activity.findViewById(android.R.id.content), activity.getString(R.string.sesion_caducada));
            }
            ((DashboardActivity) activity).showDialogFragment(LoginFragment.newInstance());
        }
    }

    // ======================== Navigation ========================

    public static void openGameDetail(DashboardActivity activity, int gameId, List<View> sharedViews, String shared) {
        // Only the id is known, so the title, cover, platform and edition go as null.
        openGameDetail(activity, gameId, null, null, null, null, sharedViews, shared, null);
    }

    public static void openGameDetail(DashboardActivity activity, GameSummary game, List<View> sharedViews, String shared) {
        openGameDetail(activity, game.gameId, game.title, game.region, game.platform, game.subtitle, sharedViews, shared, null);
    }

    public static void openGameDetail(DashboardActivity activity, Dlc game, List<View> sharedViews, String shared, String transitionName) {
        openGameDetail(activity, game.dlcId, getDisplayTitle(game.name, game.url), game.releaseDate, game.description, game.imageUrl, sharedViews, shared, transitionName);
    }

    public static void openDlcDetail(DashboardActivity activity, Dlc game, List<View> sharedViews, String shared, String transitionName) {
        openGameDetail(activity, game, sharedViews, shared, transitionName);
    }

    public static void openGameDetail(DashboardActivity activity, int gameId, String title, String coverUrl, String platformId,
                                      String edition, List<View> sharedViews, String shared, String transitionName) {
        // An explicit transitionName takes precedence over shared; both may be null.
        GameDetailFragment4 fragment = GameDetailFragment4.newInstance(gameId, title, coverUrl, platformId, edition,
                transitionName != null ? transitionName : shared);
        // The shared views are copied into a new ArrayList, and null stays null.
        activity.replaceFragmentWithElements(fragment, sharedViews == null ? null : new java.util.ArrayList<>(sharedViews));
    }

    public static void openUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a non-activity context. startActivity throws
        // ActivityNotFoundException when no app can view the address.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Intent facebookIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"));
    }

    public static void shareApp(Activity activity, boolean withLink) {
        String text = activity.getString(R.string.compartir_app);
        if (withLink) {
            // Appends the store listing link built from this app's package name.
            text += " https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the sharing app each time.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.compartir)));
    }

    /** Restarts the activity when the theme chosen in the settings no longer matches the screen. */
    public static void refreshActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        String theme = AppSettings.getTheme();
        boolean night = isNightMode(activity);
        // Only DARK and LIGHT are checked, so any other setting never recreates; DARK on a light
        // screen, or LIGHT on a night one, recreates the activity.
        if (("DARK".equals(theme) && !night) || ("LIGHT".equals(theme) && night)) {
            activity.recreate();
        }
    }

    /** After the start: the drawer's menu for the account, and the usage score one step up. */
    public static void applyStartupState(DashboardActivity activity, boolean refresh) {
        activity.updateNavMenuForUser();
        // Each call raises the usage score by one, whether or not a refresh follows.
        AppSettings.addRatingScore(1);
        if (refresh) {
            refreshActivity(activity);
        }
    }

    // ======================== Search ========================

    public static String getSearchText() {
        return searchText;
    }

    /** Shows the message that Home was opened with (the welcome after a login) for the given Snackbar duration. */
    public static void handleQuery(View view, String query, int duration) {
        showMessage(view, query, duration);
    }

    // ======================== Network, permissions ========================

    public static boolean isOnline() {
        return isOnline(MirobexApp.getAppContext());
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no network, and a network that is still
        // connecting counts as online.
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /** True when the microphone may be used; else asks for it. */
    public static boolean checkPermission(Activity activity, int requestCode) {
        return ensurePermission(activity, Manifest.permission.RECORD_AUDIO, requestCode);
    }

    /** True when the camera may be used; else asks for it. */
    public static boolean ensureCameraPermission(Activity activity, int requestCode) {
        return ensurePermission(activity, Manifest.permission.CAMERA, requestCode);
    }

    private static boolean ensurePermission(Activity activity, String permission, int requestCode) {
        // If the permission is already granted this returns true at once. Otherwise it requests
        // the permission and returns false, and the answer arrives later in the activity's
        // onRequestPermissionsResult with requestCode.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    // ======================== Mail ========================

    /**
     * Sends an HTML mail through util.MailSender to the given address, a copy to cc, with the
     * sender's name and address, and a file if given. Returns false when it could not be sent.
     */
    public static boolean sendEmail(String subject, String to, String cc, String name, String from, String html, File attachment) {
        try {
            MailSender sender = new MailSender();
            sender.setSubject(subject);
            sender.setRecipients(new String[]{to});
            // cc and from are set only when given; otherwise this method leaves them untouched.
            if (cc != null) {
                sender.setCc(cc);
            }
            if (from != null) {
                sender.setFrom(from);
            }
            // A name, when given, goes in its own paragraph before the HTML.
            sender.setBody(name == null ? html : "<p>" + name + "</p>" + html);
            if (attachment != null) {
                sender.addAttachment(attachment);
            }
            // Any exception thrown while building or sending is logged and becomes false, so
            // callers only ever see the boolean.
            return sender.send();
        } catch (Exception e) {
            android.util.Log.e("EMAIL", "Error enviando correo: " + e.getMessage());
            return false;
        }
    }

    public static boolean sendEmail(String subject, String to, String cc, String name, String html, File attachment) {
        // No sender address is passed, so setFrom is not called.
        return sendEmail(subject, to, cc, name, null, html, attachment);
    }

    /** Hands a link and its text to the user's own mail app. */
    public static void sendEmail(Activity activity, String url, String text) {
        // message/rfc822 steers the chooser toward mail apps. The text is the subject and also
        // opens the body, with the link on the line after it.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, text).putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.compartir)));
    }
}
