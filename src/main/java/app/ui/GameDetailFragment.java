/*
 * Completes the game detail screen from GameDetailFragment4 by wiring it to AndroidAnnotations.
 * onCreate reads the arguments and any saved game, and onCreateView inflates the layout when the
 * superclass gives none. onViewCreated triggers onViewChanged, which looks up every view, attaches
 * the click handlers and calls applyPlaceholders. Several superclass methods are rerouted:
 * refreshContent, showContent, bindGame, onFavoriteResult and applyThemeColors go through the UI
 * thread executor, while fetchGame and updateFavorite run on the background executor. The
 * looked-up views are superclass fields cleared in onDestroyView, and the game is saved and
 * restored under the key "juego".
 */
package app.ui;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;


import model.GameDetail;


public final class GameDetailFragment extends GameDetailFragment4 implements HasViews, OnViewChangedListener {
    private View rootView;
    /**
     * Private notifier for this fragment; onCreate makes it current so
     * registerOnViewChangedListener attaches this fragment to it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier _injector = new OnViewChangedNotifier();

    private void injectDependencies(final Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has set to _injector.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first; restoreGame then sets game only when a saved state exists.
        readArguments();
        restoreGame(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                // The value is read as a Serializable and cast, so it must have been stored as an
                // Integer.
                gameId = (Integer) bundle.getSerializable("id");
            }
            // Keys map to fields as follows: "urlImage" to coverUrl, "juegoName" to title,
            // "idShared" to subtitle, "idPlataforma" to platformId and "edicion" to description;
            // an absent key leaves its field unchanged.
            if (bundle.containsKey("urlImage")) {
                coverUrl = bundle.getString("urlImage");
            }
            if (bundle.containsKey("juegoName")) {
                title = bundle.getString("juegoName");
            }
            if (bundle.containsKey("idShared")) {
                subtitle = bundle.getString("idShared");
            }
            if (bundle.containsKey("idPlataforma")) {
                platformId = bundle.getString("idPlataforma");
            }
            if (bundle.containsKey("edicion")) {
                description = bundle.getString("edicion");
            }
        }
    }

    private void restoreGame(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        // Reads back what onSaveInstanceState stored; on a first creation the bundle is null and
        // game is left as it was.
        game  = (GameDetail)bundle.getSerializable("juego");
    }

    @Override
    void refreshContent() {
        // The superclass body is handed to the UI thread executor with zero delay, so this method
        // can be called from background work.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GameDetailFragment.super.refreshContent();
            }
        }, 0L);
    }

    @Override
    public void showContent() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GameDetailFragment.super.showContent();
            }
        }, 0L);
    }

    @Override
    void updateFavorite() {
        // The superclass body runs as a background executor task; any Throwable it throws is
        // handed to the thread's default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GameDetailFragment.super.updateFavorite();
                } catch (Throwable error) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
                }
            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Make this fragment's injector current while creating, then restore the previous one
        final OnViewChangedNotifier injector = OnViewChangedNotifier.replaceNotifier(_injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring here keeps fragments created afterwards from registering with this fragment's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(injector);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share menu is inflated before the superclass adds its items; setHasOptionsMenu(true)
        // in injectDependencies is what makes this callback run.
        inflater.inflate(R.menu.share_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void bindGame() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GameDetailFragment.super.bindGame();
            }
        }, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater,container,savedInstanceState);

        if (rootView == null) {
            // Fallback when the superclass returns no view; rootView is what internalFindViewById
            // searches, so it must be set before onViewCreated.
            rootView = inflater.inflate(R.layout.juego_detalle, container, false);
        }

        return rootView;
    }

    @Override
    void onFavoriteResult(final Object object) {
        // Works like the other UI-thread wrappers; the final object is captured by the Runnable
        // and passed on unchanged.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GameDetailFragment.super.onFavoriteResult(object);
            }
        }, 0L);
    }

    @Override
    public void onDestroyView() {
        // View fields are cleared only after super.onDestroyView has finished.
        super.onDestroyView();
        rootView = null;
        tabLayout = null;
        viewPager = null;
        toolbar = null;
        platformView = null;
        loadingView = null;
        gaugeOne = null;
        gaugeTwo = null;
        scoreOneContainer = null;
        scoreOneValue = null;
        scoreTwoContainer = null;
        scoreTwoValue = null;
        titleView = null;
        descriptionView = null;
        coverImage = null;
        fullBlurImage = null;
        tabBar = null;
        collapsingToolbar = null;
        headerView = null;
        platformIcon = null;
        appBar = null;
        detailContainer = null;
        shimmerLayout = null;
        favoriteButton = null;
        actionButton = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The game is stored after the superclass state under "juego", the key restoreGame reads
        // back in onCreate.
        outState.putSerializable("juego", game);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for the listener registered in onCreate, so the view fields are set
        // only once the view exists.
        _injector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // checks the click targets for null.
        return rootView == null ? null : rootView.findViewById(resId);
    }

    @Override
    void applyThemeColors() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GameDetailFragment.super.applyThemeColors();
            }
        }, 0L);
    }

    @Override
    public void onViewChanged(final HasViews finder) {
        // The fields assigned here are declared in the superclass; an id missing from the layout
        // leaves its field null.
        tabLayout = finder.internalFindViewById(R.id.sliding_tabs_detalle);
        viewPager = finder.internalFindViewById(R.id.detalle_tabs_pager);
        toolbar = finder.internalFindViewById(R.id.mirobex_toolbar);
        platformView = finder.internalFindViewById(R.id.detalle_plat_img_container);
        loadingView = finder.internalFindViewById(R.id.detalle_mc_container);
        gaugeOne = finder.internalFindViewById(R.id.detalle_mc_critica_arc);
        gaugeTwo = finder.internalFindViewById(R.id.detalle_mc_usuarios_arc);
        scoreOneContainer = finder.internalFindViewById(R.id.detalle_mc_critica_container);
        scoreOneValue = finder.internalFindViewById(R.id.detalle_mc_critica_text);
        scoreTwoContainer = finder.internalFindViewById(R.id.detalle_mc_usuarios_container);
        scoreTwoValue = finder.internalFindViewById(R.id.detalle_mc_usuarios_text);
        titleView = finder.internalFindViewById(R.id.detalle_head_titulo);
        descriptionView = finder.internalFindViewById(R.id.detalle_edicion);
        coverImage = finder.internalFindViewById(R.id.detalle_head_portada);
        fullBlurImage = finder.internalFindViewById(R.id.blur_portada_xl);
        tabBar = finder.internalFindViewById(R.id.sliding_tabs);
        collapsingToolbar = finder.internalFindViewById(R.id.collapsing_toolbar);
        headerView = finder.internalFindViewById(R.id.loading_layout);
        platformIcon = finder.internalFindViewById(R.id.detalle_plat_img);
        appBar = finder.internalFindViewById(R.id.appbar);
        detailContainer = finder.internalFindViewById(R.id.detalle_container);
        shimmerLayout = finder.internalFindViewById(R.id.shimmer_view_detalle_container);
        favoriteButton = finder.internalFindViewById(R.id.detalle_fav);
        actionButton = finder.internalFindViewById(R.id.detalle_add_alert);
        // chartButton and menuInfo are needed only for their listeners, so they stay local.
        View chartButton = finder.internalFindViewById(R.id.detalle_chart);
        View menuInfo = finder.internalFindViewById(R.id.menu_item_info);
        if(favoriteButton != null) {
            favoriteButton.setOnClickListener(new android.view.View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     GameDetailFragment.this.toggleFavorite();
                 }
            });
        }
        if(chartButton != null) {
            chartButton.setOnClickListener(new android.view.View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     GameDetailFragment.this.showChart();
                 }
            });
        }
        if(menuInfo != null) {
            menuInfo.setOnClickListener(new android.view.View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     GameDetailFragment.this.showRatingDialog();
                 }
            });
        }
        // Called only after all lookups and listeners above are in place.
        applyPlaceholders();
    }

    @Override
    public void fetchGame() {
        // Runs the superclass fetch as a background executor task, reporting any Throwable the
        // same way as updateFavorite.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GameDetailFragment.super.fetchGame();
                } catch (Throwable error) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
                }
            }
        });
    }
}
