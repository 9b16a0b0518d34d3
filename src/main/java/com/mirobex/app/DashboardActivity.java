/*
 * Hosts the app's single content container and switches fragment screens in it. Screens are chosen
 * from drawer items, incoming intents, the search bar and barcode scans, and every switch goes
 * through replaceFragmentWithElements, which calls showFragment and commits the transaction. The
 * static flags offlineBannerShown, initialNavDone and updateChecked outlive any one instance, so
 * they are kept for the whole process. At startup, connectivity changes drive a chain: onConnected
 * runs checkServerConnection, which calls showConnectionError, then checkAppVersion, then
 * showUpdateDialog. Other services are bound or registered in onStart and released in onStop:
 * Custom Tabs, the auth listener and the connectivity receiver.
 */
package com.mirobex.app;

import com.google.android.material.transition.MaterialFadeThrough;
import com.google.android.material.transition.MaterialContainerTransform;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.zxing.Result;

import app.ui.AccountSettingsFragment;
import app.ui.BarcodeScannerDialog;
import app.ui.ContactFragment;
import app.ui.GameCatalogFragment;
import app.ui.GameDetailFragment4;
import app.ui.GameNotFoundDialog;
import app.ui.ListingTabsFragment;
import app.ui.LoginFragment;
import app.ui.HomeFragment2;
import app.ui.NewsListFragment;
import app.ui.NoticiaDetailFragment;
import app.ui.OfferListFragment;
import app.ui.PromotionsFragment;
import app.ui.SettingsFragment2;
import app.ui.StoreDetailFragment;
import app.ui.StoreListFragment;
import app.ui.SupportFragment;

import api.GameDao;

import model.GameDetail;
import model.ShippingInfo;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.internal.EdgeToEdgeUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mirobex.fragments.PromocionesGridFragment;

import banner.ErrorBanner;

import net.gotev.speech.Speech;

import util.AnalyticsTracker;
import util.AppUtils;
import util.AppVersionInfo;
import util.AppSettings;
import util.ConnectivityReceiver;
import util.ScanParser;
import util.ScanResult;
import util.SearchController;
import util.SearchResultAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import me.dm7.barcodescanner.zxing.ZXingScannerView;


import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;


/**
 * Scanner results arrive through handleResult (ZXingScannerView.ResultHandler), and network
 * changes arrive through onConnected and onDisconnected (ConnectivityListener).
 */
@SuppressLint("NewApi")
public class DashboardActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, ConnectivityReceiver.ConnectivityListener {

    /**
     * Static, so it is shared by every instance in the process. It makes the offline banner appear
     * once per outage, and it lets onConnected tell a recovery apart from an ordinary connection.
     */
    public static boolean offlineBannerShown = false;

    // ======================== Navigation ========================
    public DrawerLayout drawerLayout;
    /**
     * Its menu is cleared and re-inflated by updateNavMenuForUser whenever the login state is
     * reapplied. It also serves as the anchor view for some messages.
     */
    public NavigationView navigationView;
    Toolbar toolbar;
    /**
     * setupSearchBar makes this bar the toolbar and the support action bar.
     */
    public SearchBar searchBar;
    public SearchView searchView;
    public AppBarLayout appBarLayout;
    /**
     * navigateToItemWithElements sets this to the screen title, and performSearch sets it to the
     * query.
     */
    String currentTitle;
    /**
     * Created only inside setupSearchBar and null until then, which is why every syncState call is
     * null-checked first.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Remembers the last checked drawer item so the next selection can uncheck it, leaving one
     * checked item at a time.
     */
    private MenuItem checkedMenuItem;

    // ======================== Fragment state ========================
    private WeakReference<Fragment> currentFragment;
    /**
     * Held weakly so a dismissed scanner dialog can be collected. onPause and handleResult stop
     * scanning only if the dialog is still reachable.
     */
    private WeakReference<BarcodeScannerDialog> scannerFragment;
    /**
     * showFragment adds one for each game detail screen it shows and resets the value to 0 for any
     * other screen. The back stack listener added in onCreate lowers it through popDetailDepth,
     * never below 0.
     */
    public int detailDepth = 0;

    // ======================== Search state ========================
    boolean searchOpened = false;
    /**
     * setupSearchBar is called from both fadeOutOverlay and initializeUi. This flag keeps its
     * one-time setup from running twice, which would add a second logo and a second drawer toggle.
     */
    boolean searchBarInitialized = false;
    /**
     * If non-empty when initializeUi runs, it is shown as a message and then cleared so it shows
     * only once.
     */
    public String pendingUrl = null;

    // ======================== Firebase ========================
    public FirebaseAuth firebaseAuth;
    /**
     * Kept in a field so the same listener instance that onStart adds can be removed in onStop.
     */
    private FirebaseAuth.AuthStateListener authListener;
    private final int defaultId = -1;

    // ======================== Static flags ========================
    static boolean appActive;
    /**
     * Static. showUpdateDialog sets it before anything else, so the version check and its dialog
     * happen at most once per process, even when the activity is recreated.
     */
    static boolean updateChecked;
    /**
     * Static. Whichever of initializeUi and onConnected runs first sets it and navigates home, so
     * later instances in the same process skip that first navigation.
     */
    static Boolean initialNavDone = false;

    // ======================== Transitions ========================
    Drawable searchBarBackground;
    /**
     * Holds the background tint that tintSearchBarForOverlay saves and restoreSearchBarTint puts
     * back. While it is still null, restoring clears the tint.
     */
    ColorStateList savedTint = null;
    boolean skipTransition;

    // ======================== Connectivity ========================
    private ConnectivityReceiver connectivityReceiver = null;
    /**
     * Built by showOfflineBanner and dismissed by onConnected when the connection comes back.
     */
    ErrorBanner connectionBanner;
    /**
     * The Custom Tabs connection bound in onStart, which onStop unbinds.
     */
    private CustomTabsServiceConnection customTabsSession;

    // ======================== Dashboard operations ========================
    boolean serverCheckPending = false;

    // ======================== Lifecycle ========================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashScreen helper = SplashScreen.installSplashScreen(this);
        setContentView(R.layout.dashboard2);
        // The exit listener replaces the default splash exit. fadeOutOverlay fades the splash view
        // out and also sets up the search bar.
        helper.setOnExitAnimationListener(overlay -> fadeOutOverlay(overlay));

        AnalyticsTracker.forContext(this);
        // Paired with Speech.getInstance().shutdown() in onDestroy.
        Speech.init(this, getPackageName());
        firebaseAuth = FirebaseAuth.getInstance();

        // Subscribes the device to the Firebase Cloud Messaging topic "all", so it receives
        // messages sent to that topic.
        FirebaseMessaging.getInstance().subscribeToTopic("all");

        // Wraps the static handler, which only logs the signed-in user id or the sign-out.
        authListener = auth -> onAuthStateChanged(auth);

        // Sets the app's chosen locale both as the JVM default and in the base context's
        // resources, so getString returns text in that language.
        Locale locale = AppSettings.getLocale();
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Log.d("DashboardActivity", "Locale: " + locale.getLanguage());

        // Track fragment depth
        getSupportFragmentManager().addOnBackStackChangedListener(() -> popDetailDepth());

        // A launch intent is routed the same way as one delivered later to onNewIntent. The
        // boolean that processIntent returns is not used here.
        Intent intent = getIntent();
        if (intent != null) {
            processIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DashboardActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        // ScanParser interprets the result of an external scan activity. Only a result with
        // non-null contents triggers the "searching" message and an EAN lookup, so a cancelled
        // scan does nothing.
        ScanResult scanResult = ScanParser.parse(requestCode, resultCode, data);
        if (scanResult != null && scanResult.getContents() != null) {
            AppUtils.showMessage(findViewById(R.id.content_frame), getString(R.string.barcode_searching, scanResult.getContents()));
            searchByEan(scanResult.getContents());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here; returning true only allows the options menu to be shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Speech.getInstance().shutdown();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("DashboardActivity", "Procesando onNewIntent");
        // A new link or notification arriving while the activity exists is routed in place,
        // without starting a new activity.
        processIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The nav_inicio item opens the drawer here instead of navigating. Returning false for
        // other items leaves them to other handlers.
        if (item.getItemId() == R.id.nav_inicio) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MirobexApp.markForeground() in onResume.
        MirobexApp.markBackground();
        // Closes an open drawer and stops the camera scanner when the activity leaves the
        // foreground. Exceptions are swallowed so that pausing always completes.
        try {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(3)) {
                drawerLayout.closeDrawer(3);
                if (drawerToggle != null) {
                    drawerToggle.syncState();
                }
            }
            if (scannerFragment != null && scannerFragment.get() != null) {
                scannerFragment.get().stopScanning();
            }
        } catch (Exception e) {
            // Ignore during pause
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The microphone request is not retried on its own; a grant only tells the user to
            // press the button again.
            case 14:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showMessage(findViewById(R.id.content), "Vuelva a pulsar el botón para hablar");
                } else {
                    AppUtils.showMessage(findViewById(R.id.content), "Sin permisos para utilizar el micro");
                }
                break;
            // 77 is the request code that startScannerWithPermission passes to
            // ensureCameraPermission, so a grant starts the scanner directly.
            case 77:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScannerWithPermission();
                } else {
                    AppUtils.showMessage(findViewById(R.id.content), "Sin permisos de cámara");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the options menu and the drawer menu, since the login state may have changed
        // while the activity was in the background.
        invalidateOptionsMenu();
        MirobexApp.markForeground();
        updateUserMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
                // Warming up the browser process once connected makes Custom Tabs opened later
                // start faster.
                client.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        customTabsSession = connection;
        // Binds to the Chrome package specifically; onCustomTabsServiceConnected runs only if that
        // bind succeeds.
        CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", connection);

        // Added here and removed in onStop, so auth changes are logged only while the activity is
        // started.
        firebaseAuth.addAuthStateListener(authListener);

        // With readAgain false, the defaults in R.xml.prefs are applied only if they have never
        // been applied before, so values the user has set are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        updateUserMenu();

        // Registers for the system connectivity-change broadcast at most once per start, because
        // onStop nulls the field.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver(this);
            connectivityReceiver.addListener(this);
            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        appActive = false;
        if (authListener != null) {
            firebaseAuth.removeAuthStateListener(authListener);
        }
        if (customTabsSession != null) {
            unbindService(customTabsSession);
        }
        // Checks isRegistered and also catches IllegalArgumentException, so a receiver that is
        // already unregistered does not crash onStop.
        if (connectivityReceiver != null && connectivityReceiver.isRegistered()) {
            try {
                this.unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException e) {
                // Already unregistered
            }
            // onStart registers a new one.
            connectivityReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // handleBackPress handles back in every case where a fragment manager exists, so this
        // super call runs only when it returns false.
        if (handleBackPress(getSupportFragmentManager())) {
            return;
        }
        super.onBackPressed();
    }

    // ======================== Auth & Navigation ========================

    private boolean onNavigationItemSelected(MenuItem menuItem) {
        // Keeps exactly one checked drawer item, routes by item id, closes the drawer and resyncs
        // the hamburger icon.
        if (checkedMenuItem != null) {
            checkedMenuItem.setChecked(false);
        }
        menuItem.setChecked(true);
        menuItem.getTitle().toString();
        navigateToItem(menuItem.getOrder(), menuItem.getItemId());
        drawerLayout.closeDrawer(3);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
        checkedMenuItem = menuItem;
        return true;
    }

    /**
     * Static because it only reads the auth object and logs whether a user is signed in.
     */
    private static void onAuthStateChanged(FirebaseAuth auth) {
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            Log.d("DashboardActivity", "onAuthStateChanged:signed_in:" + user.getUid());
        } else {
            Log.d("DashboardActivity", "onAuthStateChanged:signed_out");
        }
    }

    // ======================== Intent processing ========================

    private boolean processIntent(Intent intent) {
        // Routes the intent by action and extras, checked in this order. First are VIEW links by
        // path. Next are the SEARCH action or a "tipo" extra of "busqueda". Then come the "accion"
        // extras (ver_juego, ver_noticia, ver_promos, ver_url, ver_tienda, login). Last is SEND
        // text containing a URL.
        Log.d("DashboardActivity", "Procesando processIntent " + intent.toString());
        Fragment fragment = null;

        if (intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW")) {
            Uri uri = intent.getData();
            // A link whose query contains "ignoreMirobexApp" is left alone: the method returns
            // before any navigation.
            if (uri != null && uri.getQuery() != null && uri.getQuery().contains("ignoreMirobexApp")) {
                return false;
            }
            List<String> pathSegments = intent.getData().getPathSegments();
            // Matches either the first or the second segment. For example, /busqueda/zelda
            // searches "zelda", /x/busqueda/zelda also searches "zelda", /detalle/123 opens game
            // 123 and /x/juego/123 opens game 123 too.
            if (pathSegments.size() > 0) {
                try {
                // get(1) is evaluated only when segment 0 does not match. A one-segment link that
                // matches nothing therefore throws IndexOutOfBoundsException, and the catch below
                // ends it the same way as an unknown link.
                if (pathSegments.get(0).equalsIgnoreCase("busqueda") || pathSegments.get(1).equalsIgnoreCase("busqueda")) {
                    fragment = ListingTabsFragment.newInstance("busqueda", false, pathSegments.get(pathSegments.get(0).equalsIgnoreCase("busqueda") ? 1 : 2), null);
                } else if (pathSegments.get(1).equalsIgnoreCase("juego") || pathSegments.get(0).equalsIgnoreCase("detalle")) {
                    clearDetailState();
                    // Game links open through AppUtils.openGameDetail and return right away,
                    // without going through replaceFragment below.
                    AppUtils.openGameDetail(this, Integer.valueOf(pathSegments.get(pathSegments.get(0).equalsIgnoreCase("detalle") ? 1 : 2)), null, null);
                    return true;
                } else if (pathSegments.get(1).equalsIgnoreCase("noticia") || pathSegments.get(0).equalsIgnoreCase("noticia")) {
                    fragment = NoticiaDetailFragment.newInstance(Integer.valueOf(pathSegments.get(pathSegments.get(0).equalsIgnoreCase("noticia") ? 1 : 2)));
                } else {
                    // A path with segments that matches no known kind returns true without
                    // navigating.
                    return true;
                }
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    // A link without the segment or id its kind needs opens nothing, as an unknown one.
                    return true;
                }
                clearDetailState();
            } else {
                // A VIEW link with no path segments opens the home screen.
                fragment = HomeFragment2.newInstance();
            }
            replaceFragment(fragment);
            return true;
        } else if ("android.intent.action.SEARCH".equals(intent.getAction()) || (intent.getExtras() != null && intent.getExtras().getString("tipo") != null && intent.getExtras().getString("tipo").equalsIgnoreCase("busqueda"))) {
            // The query comes from the "query" extra in both cases: through getStringExtra for the
            // SEARCH action and through the extras bundle for the "tipo" route.
            fragment = ListingTabsFragment.newInstance("busqueda", false, "android.intent.action.SEARCH".equals(intent.getAction()) ? intent.getStringExtra("query") : intent.getExtras().getString("query"), null);
            clearDetailState();
            replaceFragment(fragment);
            return true;
        } else if (intent.getExtras() != null && intent.getExtras().getString("accion") != null && intent.getExtras().getString("accion").equalsIgnoreCase("ver_juego")) {
            // Bundle.getInt returns 0 when "idJuego" is missing, so the detail screen is asked for
            // game 0.
            fragment = GameDetailFragment4.newInstance(intent.getExtras().getInt("idJuego"), null, null, null, null, null);
        } else if (intent.getExtras() != null && intent.getExtras().getString("accion") != null && intent.getExtras().getString("accion").equalsIgnoreCase("ver_noticia")) {
            fragment = NoticiaDetailFragment.newInstance(intent.getExtras().getInt("id"));
        } else if (intent.getExtras() != null && intent.getExtras().getString("accion") != null && intent.getExtras().getString("accion").equalsIgnoreCase("ver_promos")) {
            fragment = PromotionsFragment.newInstance();
        } else if (intent.getExtras() != null && intent.getExtras().getString("accion") != null && intent.getExtras().getString("accion").equalsIgnoreCase("ver_url")) {
            // ver_url opens the URL through AppUtils.openUrl and builds no fragment.
            String url = intent.getExtras().getString("url");
            clearDetailState();
            AppUtils.openUrl(this, url);
            return false;
        } else if (intent.getExtras() != null && intent.getExtras().getString("accion") != null && intent.getExtras().getString("accion").equalsIgnoreCase("ver_tienda")) {
            fragment = StoreDetailFragment.newInstance((ShippingInfo) intent.getExtras().getSerializable("tienda"));
        } else if (intent.getExtras() != null && intent.getExtras().getString("accion") != null && intent.getExtras().getString("accion").equalsIgnoreCase("login")) {
            // When online, login is shown as a dialog and the method returns. When offline, the
            // login fragment falls through and is shown as a full screen by replaceFragment below.
            LoginFragment loginFragment = LoginFragment.newInstance();
            fragment = loginFragment;
            if (AppUtils.isOnline(this)) {
                showDialogFragment(loginFragment);
                return false;
            }
        } else {
            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.SEND")) {
                String url = intent.getStringExtra("android.intent.extra.TEXT");
                if (url != null) {
                    Matcher matcher = AppVersionInfo.urlPattern.matcher(url);
                    if (matcher.find()) {
                        matcher.start(1);
                        matcher.end();
                        String extractedUrl = url.substring(matcher.start(0), matcher.end(0));
                        Log.d("DashboardActivity", "Extraida URL del intent: " + extractedUrl);
                        handleUrlCode(extractedUrl);
                    }
                    // Shared text returns false whether or not a URL was found, and the current
                    // screen stays as it is.
                    return false;
                }
            }
            return false;
        }

        // Reached only by the accion branches that set a fragment, and by the offline login case.
        clearDetailState();
        replaceFragment(fragment);
        return false;
    }

    // ======================== Search ========================

    private void performSearch(String query) {
        // Hides the open search view, closes the keyboard only when online, and opens a search
        // listing for the query.
        FirebaseCrashlytics.getInstance().log("Procesando búsqueda, query: " + query);
        currentTitle = query;
        if (searchView.isShowing()) {
            searchView.hide();
        }
        AppSettings.addRatingScore(2);
        if (AppUtils.isOnline(this)) {
            AppUtils.closeKeyboard(this);
        }
        replaceFragment(ListingTabsFragment.newInstance("busqueda", false, query, null));
    }

    /**
     * Fills the caller's transaction without committing it; replaceFragmentWithElements commits
     * it. The class name serves as both the fragment tag and the back stack name, so every screen
     * of one kind shares a tag.
     */
    private void showFragment(FragmentManager fragmentManager, FragmentTransaction fragmentTransaction, Fragment fragment, ArrayList<View> experimentalSharedElements) {
        String tag = fragment.getClass().getName();
        Fragment currentFragment = null;
        boolean isHomeFragment2 = fragment instanceof HomeFragment2;

        if (fragment instanceof GameDetailFragment4) {
            detailDepth += 1;
        } else {
            detailDepth = 0;
        }

        // Transitions are set, and a review prompt may be requested, only when animations are
        // enabled; otherwise the replace happens with no transition.
        if (AppSettings.areAnimationsEnabled()) {
            AppSettings.maybeRequestReview(this);
            // The outgoing fragment must be looked up before the replace so its exit and reenter
            // transitions can be set.
            currentFragment = getCurrentFragment();
            // When shared elements are given, a container transform is used as the return
            // transition and each view is paired by its own transition name, so every view passed
            // in needs a transition name.
            if (experimentalSharedElements != null && !experimentalSharedElements.isEmpty()) {
                MaterialContainerTransform transform = new MaterialContainerTransform(this, true);
                transform.setContainerColor(android.R.color.transparent);
                fragment.setSharedElementReturnTransition(transform);
                for (View view : experimentalSharedElements) {
                    fragmentTransaction.addSharedElement(view, view.getTransitionName());
                }
            } else {
                // Fade-through is applied both on enter and to the outgoing fragment's exit and
                // reenter, so going back fades as well.
                fragment.setEnterTransition(new MaterialFadeThrough());
                if (currentFragment != null) {
                    currentFragment.setExitTransition(new MaterialFadeThrough());
                    currentFragment.setReenterTransition(new MaterialFadeThrough());
                }
            }
        }

        skipTransition = false;
        // Replaces whatever is in R.id.content and records the change on the back stack, so back
        // restores the previous screen.
        fragmentTransaction.replace(R.id.content, fragment, tag);
        fragmentTransaction.addToBackStack(tag);

        // Expands the app bar so each new screen starts with the search bar fully visible.
        appBarLayout.setExpanded(true);
        this.currentFragment = new WeakReference<>(fragment);
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragmentWithElements(fragment, null);
    }

    public void replaceFragmentWithElements(Fragment fragment, ArrayList<View> experimentalSharedElements) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        showFragment(fragmentManager, fragmentTransaction, fragment, experimentalSharedElements);
        // commitAllowingStateLoss lets navigation started after the state is saved (for example
        // from a callback or a new intent) go ahead without throwing. Such a change can be lost if
        // the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void navigateToItem(int order, int itemId) {
        navigateToItemWithElements(order, itemId, null);
    }

    public void navigateToItemWithElements(int order, int itemId, ArrayList<View> experimentalSharedElements) {
        // Closes the drawer before switching, whether or not the item opens a screen.
        drawerLayout.closeDrawers();
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
        FirebaseCrashlytics.getInstance().log("Mostrando vista: " + itemId);
        Fragment fragment = null;
        AppSettings.maybeRequestReview(this);

        // External items (Facebook, Telegram, Twitter, WhatsApp) start another activity and leave
        // the fragment null, so they reach the log branch at the end.
        switch (itemId) {
            case R.id.nav_about:
                AnalyticsTracker.forContext(this).setScreen(this, "Acerca de");
                fragment = SupportFragment.newInstance();
                currentTitle = getString(R.string.menu_about);
                break;
            case R.id.nav_configurar:
                AnalyticsTracker.forContext(this).setScreen(this, "Configuración");
                fragment = new SettingsFragment2();
                currentTitle = getString(R.string.menu_configurar);
                break;
            case R.id.nav_contactar:
                AnalyticsTracker.forContext(this).setScreen(this, "Contactar");
                fragment = ContactFragment.newInstance();
                currentTitle = getString(R.string.menu_contactar);
                break;
            case R.id.nav_facebook:
                openFacebook();
                break;
            case R.id.nav_identificarme:
                getSupportActionBar().setTitle("");
                LoginFragment loginFragment = LoginFragment.newInstance();
                fragment = loginFragment;
                // When online, login is a dialog and the method returns before any screen replace.
                // When offline, it is shown full screen with its title.
                if (AppUtils.isOnline(this)) {
                    showDialogFragment(loginFragment);
                    return;
                }
                currentTitle = getString(R.string.menu_identificarme);
                break;
            case R.id.nav_inicio:
                // Clears the back stack before adding home, so home ends up as the only entry.
                // That is the state in which handleBackPress asks the user to confirm exiting.
                popAllFragments();
                AnalyticsTracker.forContext(this).setScreen(this, "Home");
                fragment = HomeFragment2.newInstance();
                currentTitle = "ExampleApp";
                break;
            case R.id.nav_juegos:
                AnalyticsTracker.forContext(this).setScreen(this, "Juegos");
                // Both branches build the same popular-games listing for the saved platforms. Only
                // when not all platforms are selected is the action bar title cleared.
                if (AppSettings.isAllPlatforms()) {
                    fragment = ListingTabsFragment.newInstance("maspopulares", false, null, AppSettings.getPlatforms());
                } else {
                    ListingTabsFragment listingFragment = ListingTabsFragment.newInstance("maspopulares", false, null, AppSettings.getPlatforms());
                    getSupportActionBar().setTitle(null);
                    fragment = listingFragment;
                }
                break;
            case R.id.nav_logout:
                // After logout, the options menu is refreshed, the drawer menu is rebuilt for a
                // signed-out user and home is shown.
                AppUtils.logout(this);
                invalidateOptionsMenu();
                fragment = HomeFragment2.newInstance();
                updateNavMenuForUser();
                break;
            case R.id.nav_miperfil:
                AnalyticsTracker.forContext(this).setScreen(this, "Mi Perfil");
                fragment = AccountSettingsFragment.newInstance();
                currentTitle = getString(R.string.menu_miperfil);
                break;
            case R.id.nav_misalertas:
                AnalyticsTracker.forContext(this).setScreen(this, "Alertas");
                fragment = GameCatalogFragment.newInstance();
                currentTitle = getString(R.string.menu_misalertas);
                break;
            case R.id.nav_misfavoritos:
                AnalyticsTracker.forContext(this).setScreen(this, "Mis Favoritos");
                fragment = ListingTabsFragment.newInstance("mis_favoritos", false, null, null);
                currentTitle = getString(R.string.menu_misfavoritos);
                break;
            case R.id.nav_noticias:
                AnalyticsTracker.forContext(this).setScreen(this, "Noticias");
                fragment = NewsListFragment.newInstance();
                currentTitle = getString(R.string.menu_noticias);
                break;
            case R.id.nav_ofertas:
                AnalyticsTracker.forContext(this).setScreen(this, "Ofertas");
                fragment = OfferListFragment.newInstance(true);
                currentTitle = "Ofertas";
                break;
            case R.id.nav_promociones:
                AnalyticsTracker.forContext(this).setScreen(this, "Promociones");
                fragment = PromocionesGridFragment.newInstance();
                currentTitle = getString(R.string.menu_promociones);
                break;
            case R.id.nav_telegram:
                openTelegram();
                break;
            case R.id.nav_tiendas:
                AnalyticsTracker.forContext(this).setScreen(this, "Tiendas");
                fragment = StoreListFragment.newInstance();
                currentTitle = getString(R.string.menu_tiendas);
                break;
            case R.id.nav_twitter:
                openTwitter();
                break;
            case R.id.nav_whatsapp:
                openWhatsapp();
                break;
        }

        // A null fragment here means an external link was opened or no case matched the id.
        if (fragment != null) {
            replaceFragmentWithElements(fragment, experimentalSharedElements);
        } else {
            Log.d("DashboardActivity", "Error in creating fragment");
        }
    }

    public void openFacebook() {
        AnalyticsTracker.forContext(this).setScreen(this, "Facebook");
        startActivity(AppUtils.facebookIntent(this));
    }

    public void openTelegram() {
        AnalyticsTracker.forContext(this).setScreen(this, "Telegram");
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://telegram.me/exampleapp")));
    }

    public void openTwitter() {
        AnalyticsTracker.forContext(this).setScreen(this, "Twitter");
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/intent/user?screen_name=exampleapp")));
    }

    // ======================== Utility methods ========================

    void initializeUi() {
        // Wires the drawer, shows any pending message, applies startup state, sets up the search
        // bar and status bar icons, and navigates home only the first time in the process.
        if (navigationView != null) {
            setupNavigationView(navigationView);
        }
        if (pendingUrl != null && !pendingUrl.isEmpty()) {
            AppUtils.showMessage(navigationView, pendingUrl);
            pendingUrl = null;
        }
        AppUtils.applyStartupState(this, false);
        setupSearchBar();
        setImmersiveMode(false);
        if (!initialNavDone) {
            initialNavDone = true;
            navigateToItem(0, R.id.nav_inicio);
        }
    }

    /**
     * Resolves a shared URL to a game id through GameDao. A null or empty id shows a snackbar
     * suggesting a search; otherwise the detail screen opens.
     */
    void handleUrlCode(String url) {
        String gameId = GameDao.resolveGameId(url);
        Log.d("DashboardActivity", "ID JUEGO FROM URL: " + gameId);
        if (gameId == null || gameId.isEmpty()) {
            Snackbar.make(drawerLayout, "No se ha encontrado el juego en nuestra base de datos. Intente realizar una búsqueda", 0).show();
        } else {
            openGameById(Integer.parseInt(gameId));
        }
    }

    @Override
    public void handleResult(Result result) {
        // Plays a short beep and stops the scanner. The tone is released 200 ms later on the main
        // thread, after its 150 ms play time. Failures here are only logged and do not stop the
        // search below.
        try {
            ToneGenerator tone = new ToneGenerator(3, 100);
            tone.startTone(44, 150);
            // Released once the 150 ms tone has played.
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(tone::release, 200);
            if (scannerFragment != null && scannerFragment.get() != null) {
                scannerFragment.get().stopScanning();
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
        try {
            AppUtils.showMessage(findViewById(R.id.mirobex_drawerLayout), "Buscando juego con código " + result.getText());
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
            e.printStackTrace();
        }
        // The EAN lookup runs even if the beep or the message failed.
        searchByEan(result.getText());
    }

    public void openSearch() {
        if (searchOpened) {
            return;
        }
        searchOpened = true;
        // Simulates a tap, which opens the search view linked to the bar in setupSearchBar.
        searchBar.performClick();
    }

    public void startScannerWithPermission() {
        // Starts at once if the camera permission is already held. Otherwise the grant arrives in
        // onRequestPermissionsResult under request code 77.
        if (AppUtils.ensureCameraPermission(this, 77)) {
            startScanner();
        }
    }

    public void openSignInDialog(String message) {
        // Signed-out users get the login dialog. Signed-in users get the game-not-found dialog
        // with the given message.
        if (!AppUtils.isLoggedIn()) {
            AppUtils.showLoginDialog(this, false);
        } else {
            showDialogFragment(GameNotFoundDialog.newInstance(message));
        }
    }

    public void startScanner() {
        FirebaseCrashlytics.getInstance().log("Iniciando escáner");
        BarcodeScannerDialog scannerDialog = BarcodeScannerDialog.newInstance();
        // Stored before showing, so onPause and handleResult can reach the dialog to stop
        // scanning.
        scannerFragment = new WeakReference<>(scannerDialog);
        showDialogFragment(scannerDialog);
    }

    /**
     * Every dialog uses the tag "dialog", and any existing one is removed in the same transaction,
     * so at most one is shown. Adding to the back stack lets back dismiss it. An
     * IllegalStateException, such as after state is saved, is recorded to Crashlytics instead of
     * crashing.
     */
    public void showDialogFragment(DialogFragment dialogFragment) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment existingFragment = getSupportFragmentManager().findFragmentByTag("dialog");
            if (existingFragment != null) {
                fragmentTransaction.remove(existingFragment);
            }
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setTransition(4097);
            dialogFragment.show(fragmentTransaction, "dialog");
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().log("Mostrando dialog " + dialogFragment.getClass().getName());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void openWhatsapp() {
        AnalyticsTracker.forContext(this).setScreen(this, "Whatsapp");
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://whatsapp.com/channel/EXAMPLE_CHANNEL_ID")));
    }

    public void setImmersiveMode(boolean lightMode) {
        // In night mode, or when lightMode is true, only the light-status-bar flag is cleared and
        // the other flags are kept. Otherwise all system UI visibility flags are overwritten with
        // the single value 8192.
        if (AppUtils.isNightMode(this) || lightMode) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(8192);
        }
    }

    public void setupNavigationView(NavigationView nav) {
        // The menu is built before the selection listener is attached.
        updateUserMenu();
        nav.setNavigationItemSelectedListener(this::onNavigationItemSelected);
    }

    public void updateUserMenu() {
        updateNavMenuForUser();
    }

    public void updateNavMenuForUser() {
        // Clears the drawer menu and inflates the one matching the login state. A null icon tint
        // list keeps the icons' own colors.
        if (!AppUtils.isLoggedIn()) {
            FirebaseCrashlytics.getInstance().log("Usuario no identificado");
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.nav_menu_logout);
            navigationView.setItemIconTintList(null);
        } else {
            FirebaseCrashlytics.getInstance().log("Usuario identificado: " + AppSettings.getUsername());
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.nav_menu_login);
            navigationView.setItemIconTintList(null);
            // The signed-in header item shows the user's name, falling back to the username when
            // the name is null or empty.
            if (AppSettings.getName() == null || AppSettings.getName().isEmpty()) {
                navigationView.getMenu().findItem(R.id.nav_logged).setTitle(AppSettings.getUsername());
            } else {
                navigationView.getMenu().findItem(R.id.nav_logged).setTitle(AppSettings.getName());
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public void setupSearchBar() {
        // Edge-to-edge is applied on every call, while the rest runs only once per instance.
        EdgeToEdgeUtils.applyEdgeToEdge(getWindow(), true);
        if (searchBar != null && !searchBarInitialized) {
            searchBarInitialized = true;
            // The search bar becomes the support action bar, and its original background is kept.
            toolbar = searchBar;
            setSupportActionBar(toolbar);
            searchBarBackground = toolbar.getBackground();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The logo is inserted as the bar's first child, ahead of the hint text.
            ImageView menuLogo = new ImageView(this);
            menuLogo.setImageResource(R.drawable.logo_mirobex_menu_open);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, 64);
            layoutParams.gravity = 1;
            searchBar.addView(menuLogo, 0, layoutParams);
            searchBar.setHint("Buscar en ExampleApp");
            // Linking the view to the bar makes a tap on the bar expand the search view.
            searchView.setupWithSearchBar(searchBar);

            SearchController searchController = new SearchController(this, searchView);
            searchController.setup();
            searchController.setSearchListener(new SearchController.SearchListener() {
                @Override
                public boolean onQueryChanged(String query) {
                    return false;
                }

                @Override
                public boolean onQuerySubmitted(String query) {
                    performSearch(query);
                    searchBar.setText(query);
                    searchView.hide();
                    return true;
                }
            });
            searchController.setSearchCallback(new SearchController.SearchCallback() {
            });
            // Tapping a suggestion puts its display name into the query.
            searchController.setOnSuggestionClickListener((adapterView, view, position, id) -> onSearchSuggestionClicked(searchController, adapterView, view, position, id));

            // Ties the bar's navigation icon to the drawer. The two strings are the accessibility
            // descriptions for opening and closing the drawer, and the options menu is invalidated
            // on every open and close.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.action_register, R.string.action_sign_in) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    invalidateOptionsMenu();
                }
            };
            // Makes the navigation icon match the drawer's current open or closed state.
            drawerToggle.syncState();
        }
    }

    public synchronized void resetSearchState() {
    }

    public synchronized void clearSearchState() {
    }

    public void tintSearchBar(SearchBar searchBar, int colorResource) {
        // Applies one color to the menu icons, the hint, the text and the toolbar's navigation
        // icon.
        AppUtils.tintMenu(searchBar.getMenu(), ContextCompat.getColor(this, colorResource));
        searchBar.getTextView().setHintTextColor(ContextCompat.getColor(this, colorResource));
        searchBar.getTextView().setTextColor(ContextCompat.getColor(this, colorResource));
        if (toolbar != null) {
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(this, colorResource), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void restoreSearchBarTint() {
        // Puts back the tint saved by tintSearchBarForOverlay, recolors to onSurface and clears
        // the navigation icon filter added by tintSearchBar.
        searchBar.getBackground().setTintList(savedTint);
        tintSearchBar(searchBar, R.color.md_theme_onSurface);
        if (toolbar != null && toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().clearColorFilter();
        }
    }

    public void tintSearchBarForOverlay() {
        // The tint is saved before it changes so that restoreSearchBarTint can undo it. The
        // background becomes black at alpha 50, about 50/255 ≈ 20% opacity, and text and icons
        // turn white.
        savedTint = searchBar.getBackgroundTintList();
        searchBar.getBackground().setTint(Color.argb(50, 0, 0, 0));
        tintSearchBar(searchBar, android.R.color.white);
    }

    public void setSearchBarMenu(int menuResId) {
        searchBar.getMenu().clear();
        // Passing -1 leaves the search bar menu empty.
        if (menuResId != -1) {
            searchBar.inflateMenu(menuResId);
        }
    }

    public Fragment getCurrentFragment() {
        // Returns the first visible fragment in the manager's list order, or null if none is
        // visible.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    // ======================== Private helpers ========================

    private void clearDetailState() {
    }

    /**
     * Lowers the depth by one on each back stack change, never below 0.
     */
    private void popDetailDepth() {
        Log.d("DashboardActivity", "stackDetalle: " + detailDepth);
        if (detailDepth >= 1) {
            detailDepth--;
        }
    }

    private void fadeOutOverlay(SplashScreenViewProvider overlay) {
        // Fades the splash view from fully opaque to transparent over 500 ms. FadeOutListener
        // removes the splash when the fade ends, and the search bar is set up right away without
        // waiting for the animation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(overlay.getView(), View.ALPHA, 1f, 0f);
        animator.setInterpolator(new AnticipateInterpolator());
        animator.setDuration(500L);
        animator.addListener(new FadeOutListener(this, overlay));
        animator.start();
        setupSearchBar();
    }

    void popAllFragments() {
        try {
            // The count is read once and one pop is queued per entry. The pops run asynchronously,
            // so a replace queued after this call is applied after them. An IllegalStateException
            // is recorded instead of thrown.
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < backStackCount; i++) {
                getSupportFragmentManager().popBackStack();
            }
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private boolean handleBackPress(FragmentManager fragmentManager) {
        // Back is handled in this order: close the drawer, hide the search view, pop the current
        // fragment's child stack, handle a single root entry, then use the default behavior.
        if (drawerLayout.isDrawerOpen(3)) {
            drawerLayout.closeDrawers();
            return true;
        }
        if (searchView.isShowing()) {
            searchView.hide();
            return true;
        }
        if (fragmentManager != null) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment.isVisible() && fragment.getChildFragmentManager() != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                fragment.getChildFragmentManager().popBackStack();
                AppSettings.maybeRequestReview(this);
                return true;
            }
            // With one entry left, home asks before closing the app, and any other screen is
            // replaced by home. So back from a first screen such as a deep link lands on home
            // rather than exiting.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                if (getCurrentFragment() instanceof HomeFragment2) {
                    new MaterialAlertDialogBuilder(this).setTitle(getString(R.string.home_salir, getString(R.string.app_name))).setMessage(R.string.home_cerrar_app).setPositiveButton(R.string.cerrar, (dialogInterface, i) -> this.onExitConfirmed(dialogInterface, i)).setNegativeButton(R.string.cancelar, (dialogInterface, i) -> dismissAlertDialog(dialogInterface, i)).show();
                    return true;
                }
                popAllFragments();
                replaceFragment(HomeFragment2.newInstance());
                return true;
            }
            // Otherwise the default behavior pops the top entry. Every branch past the null check
            // returns true.
            super.onBackPressed();
            return true;
        }
        return false;
    }

    private static void dismissAlertDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        finish();
    }

    void openGameById(int gameId) {
        // Used by handleUrlCode after a shared URL resolves to a game id.
        GameDetailFragment4 gameDetailFragment = GameDetailFragment4.newInstance(gameId, null, null, null, null, null);
        clearDetailState();
        replaceFragment(gameDetailFragment);
    }

    private static void onSearchSuggestionClicked(SearchController searchController, AdapterView adapterView, View view, int position, long id) {
        // Each suggestion item is a JSON object from SearchResultAdapter. A null item is skipped.
        SearchResultAdapter adapter = (SearchResultAdapter) adapterView.getAdapter();
        org.json.simple.JSONObject item = (org.json.simple.JSONObject) adapter.getItem(position);
        if (item != null) {
            searchController.setQuery(adapter.getDisplayName(item), true);
        }
    }

    void checkAppVersion() {
        // Returns early once the version check has run in this process.
        if (updateChecked) {
            return;
        }
        Log.d("DashboardActivity", "Validando versión de la app");
        try {
            // If the package info is not found, the previous version values stay as they are and
            // the check still goes ahead.
            AppVersionInfo.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            AppVersionInfo.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        showUpdateDialog(GameDao.validateVersion(AppVersionInfo.versionName, AppVersionInfo.versionCode));
    }

    void checkServerConnection() {
        if (serverCheckPending) {
            return;
        }
        // Set before the check so repeated connectivity events do not start checks that overlap.
        serverCheckPending = true;
        Log.d("DashboardActivity", "Validando conexión a servidor");
        showConnectionError(GameDao.checkServer());
    }

    private static void dismissNotFoundDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private static void killApp(DialogInterface dialogInterface, int i) {
        // Ends the whole process. It is the only button on the server-unreachable dialog.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static void dismissUpdateDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void openPlayStore(DialogInterface dialogInterface, int i) {
        // The market: scheme opens the app's store listing in a store app.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.app")));
    }

    /**
     * Handles the EAN scan result: shows the game for the given EAN, or a
     * "not found" dialog when no game matches.
     */
    void handleEanResult(GameDetail game, String ean) {
        // Nothing is shown once the activity is finishing, because a dialog needs a live window.
        if (isFinishing()) {
            return;
        }
        AppUtils.hideLoading(this);
        if (game == null) {
            FirebaseCrashlytics.getInstance().log("No encontrados resultados en búsqueda EAN");
            // The message includes the scanned EAN; the dialog only offers a close button.
            new MaterialAlertDialogBuilder(this).setMessage(getString(R.string.nogamebyeanfound, ean)).setNegativeButton(R.string.cerrar, (dialogInterface, i) -> dismissNotFoundDialog(dialogInterface, i)).show();
        } else {
            FirebaseCrashlytics.getInstance().log("Juego encontrado en búsqueda ean, id juego: " + game.gameId);
            AppUtils.openGameDetail(this, game.gameId, null, null);
        }
    }

    void searchByEan(String ean) {
        FirebaseCrashlytics.getInstance().log("Buscando por EAN: " + ean);
        // The lookup is sent with the saved country, currency and account credentials, and its
        // result, null when nothing matched, goes to handleEanResult.
        GameDetail game = GameDao.getGameInfoByEan(ean, AppSettings.getCountryCode(), AppSettings.getCurrency(), AppSettings.getUsername(), AppSettings.getPassword());
        handleEanResult(game, ean);
    }

    // ======================== Connectivity ========================

    @Override
    public void onConnected() {
        // On recovery from an outage, this dismisses the banner, hides its container, unlocks the
        // drawer, returns home and re-checks the server after 500 ms. On a normal connection, the
        // server is checked right away.
        if (offlineBannerShown) {
            offlineBannerShown = false;
            if (connectionBanner != null) {
                connectionBanner.dismiss();
            }
            if (findViewById(R.id.contentBanner) != null) {
                findViewById(R.id.contentBanner).setVisibility(View.GONE);
            }
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            navigateToItem(0, R.id.nav_inicio);
            AppUtils.showMessage(navigationView, "Conexión recuperada");
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryServerCheck(), 500L);
        } else {
            checkServerConnection();
        }
        if (!initialNavDone) {
            initialNavDone = true;
            // The first navigation happens only when the content container is empty, so a screen
            // already opened from an intent is kept.
            if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
                navigateToItem(0, R.id.nav_inicio);
            }
        }
    }

    @Override
    public void onDisconnected() {
        // The flag makes the banner appear once per outage. runOnUiThread moves the view work to
        // the main thread, whatever thread delivers the callback.
        if (!offlineBannerShown) {
            offlineBannerShown = true;
            runOnUiThread(() -> showOfflineBanner());
        }
    }

    /** Shows the offline banner and locks the drawer when the device loses connectivity. */
    private void showOfflineBanner() {
        if (findViewById(R.id.contentBanner) != null) {
            findViewById(R.id.contentBanner).setVisibility(View.VISIBLE);
        }
        if (drawerLayout != null) {
            // Locking the drawer closed stops navigation while offline. The banner's actions close
            // the activity or open the system settings.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        connectionBanner = new ErrorBanner.Builder(this).setContainer(findViewById(R.id.contentBanner)).setIcon(R.drawable.baseline_signal_wifi_off_24).setMessage("Ha perdido la conexión a internet. Esta aplicación no puede funcionar offline.").setAction("Cerrar", new ExitBannerListener(this)).setSecondaryAction("Activar conexión", new SettingsOpenListener(this)).build();
    }

    /** Called on connectivity restore to re-validate the server connection. */
    private void retryServerCheck() {
        checkServerConnection();
    }

    /**
     * Shows an error dialog when the server is unreachable, or continues with
     * the normal startup sequence (version check) when it is reachable.
     */
    void showConnectionError(boolean serverReachable) {
        if (isFinishing()) {
            return;
        }
        // Unreachable: a dialog whose only button kills the process, and serverCheckPending stays
        // true. Reachable: the pending flag is cleared and the version check runs if it has not
        // run yet.
        if (!serverReachable) {
            new MaterialAlertDialogBuilder(this).setTitle("Sin conexión al servidor").setMessage(R.string.noyambaluconnection).setPositiveButton(R.string.ok, (dialogInterface, i) -> killApp(dialogInterface, i)).show();
        } else {
            serverCheckPending = false;
            if (!updateChecked) {
                checkAppVersion();
            }
        }
    }

    /**
     * Shows the app-update dialog when a newer version is available.
     */
    void showUpdateDialog(Boolean appIsCurrent) {
        // Marked done before the finishing check, so a check that finishes while the activity is
        // closing still counts and is not repeated.
        updateChecked = true;
        if (isFinishing()) {
            return;
        }
        // Offers the store page or closing when the app is not current; otherwise nothing is
        // shown.
        if (!appIsCurrent) {
            new MaterialAlertDialogBuilder(this).setMessage(getString(R.string.update_avail, AppVersionInfo.versionName)).setPositiveButton(R.string.actualizar, (dialogInterface, i) -> openPlayStore(dialogInterface, i)).setNegativeButton(R.string.cerrar, (dialogInterface, i) -> dismissUpdateDialog(dialogInterface, i)).show();
        }
    }
}
