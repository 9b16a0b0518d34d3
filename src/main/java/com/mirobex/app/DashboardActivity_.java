/*
 * Extends DashboardActivity so that some of its methods run on a set thread and its views are
 * bound once content is set. Four methods (handleUrlCode, searchByEan, checkServerConnection,
 * checkAppVersion) go to a background executor and five (openGameById, handleEanResult,
 * showConnectionError, showUpdateDialog, setupSearchBar) go to the UI thread, so callers may use
 * either group from any thread and get no result back. onCreate installs the private notifier
 * while the base onCreate runs, and any setContentView call then fires onViewChanged, which looks
 * up five views and calls initializeUi. pendingUrl survives recreation through the saved-state
 * bundle.
 */
package com.mirobex.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;

import model.GameDetail;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("NewApi")
public final class DashboardActivity_
    extends DashboardActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Gets this activity as its listener during onCreate and is notified by every setContentView
     * overload; it belongs to this instance, so each activity instance keeps its own listener
     * list.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreInitMessage(savedInstanceState);
    }

    /**
     * On first launch the bundle is null and pendingUrl keeps the value the base class gives it;
     * after recreation it is read back from the key onSaveInstanceState wrote, which may itself
     * hold null.
     */
    private void restoreInitMessage(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        this.pendingUrl = savedInstanceState.getString("initMessage");
    }

    @Override
    void handleUrlCode(final String code) {
        // The base implementation runs on a background thread and this call returns at once;
        // anything it must show has to go through one of the UI-thread overrides here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.handleUrlCode(code);
                } catch (Throwable e) {
                    // Hands the failure to the default uncaught exception handler, so an error in
                    // the background work is treated like an uncaught exception instead of staying
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void openGameById(final int gameId) {
        // Posted to the UI thread because the base method works with views, so it can be called
        // directly from background threads.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DashboardActivity_.super.openGameById(gameId);
            }

        }
        , 0L);
    }

    @Override
    void handleEanResult(final GameDetail game, final String ean) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DashboardActivity_.super.handleEanResult(game, ean);
            }

        }
        , 0L);
    }

    @Override
    void showConnectionError(final boolean showMessage) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DashboardActivity_.super.showConnectionError(showMessage);
            }

        }
        , 0L);
    }

    @Override
    void showUpdateDialog(final Boolean forcedUpdate) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DashboardActivity_.super.showUpdateDialog(forcedUpdate);
            }

        }
        , 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    @SuppressLint({
        "RestrictedApi"
    })
    public void setupSearchBar() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DashboardActivity_.super.setupSearchBar();
            }

        }
        , 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this activity's notifier first sends the registration in initInjection, and
        // any setContentView inside the base onCreate, to it. The previous notifier is put back
        // afterwards so later registrations do not go to this activity's notifier.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.injector);
        // Runs before super.onCreate so pendingUrl is already restored when the base onCreate
        // runs.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the base state under the same key restoreInitMessage reads; a null
        // pendingUrl is stored as null and comes back as null.
        outState.putString("initMessage", this.pendingUrl);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Each lookup gives null if the current layout has no view with that id, and the cast
        // throws ClassCastException if the id names a view of another type.
        searchView = ((SearchView) finder.internalFindViewById(com.mirobex.app.R.id.mirobex_search_view));
        navigationView = ((NavigationView) finder.internalFindViewById(com.mirobex.app.R.id.nav_view));
        drawerLayout = ((DrawerLayout) finder.internalFindViewById(com.mirobex.app.R.id.mirobex_drawerLayout));
        searchBar = ((SearchBar) finder.internalFindViewById(com.mirobex.app.R.id.mirobex_toolbar));
        appBarLayout = ((AppBarLayout) finder.internalFindViewById(com.mirobex.app.R.id.appbarlayout));
        // Called after all five fields are assigned so initializeUi can use them; it runs again on
        // every later setContentView call.
        initializeUi();
    }

    @Override
    public void setContentView(int resourceId) {
        super.setContentView(resourceId);
        // Notifying after the base call means the new views already exist when onViewChanged looks
        // them up.
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.injector.notifyViewChanged(this);
    }

    @Override
    void searchByEan(final String ean) {
        // Same pattern as handleUrlCode: the base search runs off the UI thread, and its errors go
        // to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.searchByEan(ean);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void checkServerConnection() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.checkServerConnection();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void checkAppVersion() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DashboardActivity_.super.checkAppVersion();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
