/*
 * Binds the views of a paged game list to the fields of GameListFragment and routes several of the
 * parent's methods through pd.b_2.d or pd.a_2.f instead of calling them directly. onCreate reads
 * filters from the arguments and list state from saved state before the parent's onCreate runs.
 * onCreateView keeps the root view, onViewCreated hands this to bindHelper, and r fills the view
 * fields and wires the search buttons. onDestroyView clears the fields r assigned, and
 * onSaveInstanceState writes the keys readListState reads back.
 */
package app.ui;

import model.GameSummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

public final class GameListFragment2 extends GameListFragment implements qd.a_2, qd.b_2 {

    private View rootView;

    private void initBindings(Bundle savedInstanceState) {
        qd.c_2.b(this);
        readFilters();
        readListState(savedInstanceState);
    }

    /**
     * Each key is read only when present, so an absent key leaves the field's current value.
     * ordenId and filtroId must hold Integer values, because the cast throws otherwise.
     */
    private void readFilters() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("tipo")) {
                this.listType = args.getString("tipo");
            }
            if (args.containsKey("ordenId")) {
                this.sortOrderId = (Integer) args.getSerializable("ordenId");
            }
            if (args.containsKey("filtroId")) {
                this.filterId = (Integer) args.getSerializable("filtroId");
            }
        }
    }

    private void readListState(Bundle savedInstanceState) {
        // Without saved state the fields keep their defaults. With it, each key written in
        // onSaveInstanceState is read back, and a missing key yields false, null or 0.
        if (savedInstanceState == null) {
            return;
        }

        this.cacheable = savedInstanceState.getBoolean("bluray");
        this.searchQuery = savedInstanceState.getString("query");
        this.maxItems = savedInstanceState.getInt("maxNumeroJuegos");
        this.loadedPage = savedInstanceState.getInt("pagina");
        this.pageSize = savedInstanceState.getInt("numeroJuegosPagina");
        this.cachedGames = (GameSummary[]) savedInstanceState.getSerializable("juegos");
    }


    /**
     * The parent's handler is not called directly. It is wrapped in a Runnable passed to pd.b_2.d
     * with an empty string and 0L, and a is final so the Runnable can capture it.
     */
    @Override
    void onMoreGamesLoaded(final Object a) {
        pd.b_2.d("", new Runnable() {
            @Override
            public void run() {
                GameListFragment2.super.onMoreGamesLoaded(a);
            }
        }, 0L);
    }

    @Override
    void showProgress() {
        pd.a_2.d();
        super.showProgress();
    }

    /**
     * Same wrapping as onMoreGamesLoaded, for the first result.
     */
    @Override
    void onGamesLoaded(final Object a) {
        pd.b_2.d("", new Runnable() {
            @Override
            public void run() {
                GameListFragment2.super.onGamesLoaded(a);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle a) {
        qd.c_2 previous;
        previous = qd.c_2.c(this.bindHelper);
        initBindings(a);
        super.onCreate(a);
        qd.c_2.c(previous);
    }

    @Override
    public View onCreateView(LayoutInflater a, ViewGroup b, Bundle c) {
        rootView = super.onCreateView(a, b, c);

        // When the parent supplies no view, the list layout is inflated without attaching it,
        // since the fragment manager adds the returned view to the container.
        if (rootView == null) {
            rootView = a.inflate(R.layout.juegos_full_list_listado, b, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // After the parent's teardown the root and view fields are cleared. From then on h returns
        // null, and no field keeps the destroyed view tree reachable.
        super.onDestroyView();
        rootView = null;
        recyclerView = null;
        emptyView = null;
        notFoundView = null;
        requestButton = null;
        shimmerLayout = null;
        loadingContainer = null;
    }

    @Override
    public void onSaveInstanceState(Bundle a) {
        super.onSaveInstanceState(a);

        a.putBoolean("bluray", cacheable);
        a.putString("query", searchQuery);
        a.putInt("maxNumeroJuegos", maxItems);
        a.putInt("pagina", loadedPage);
        a.putInt("numeroJuegosPagina", pageSize);
        a.putSerializable("juegos", cachedGames);
    }

    @Override
    public void onViewCreated(View a, Bundle b) {
        super.onViewCreated(a, b);
        bindHelper.a(this);
    }

    @Override
    public <T extends View> T h(int a) {
        // Looks views up in the stored root view and gives null before onCreateView or after
        // onDestroyView.
        return rootView == null ? null : rootView.findViewById(a);
    }

    /**
     * Fills each view field through the given source's h. Both the not-found button and the footer
     * request button open the search, and each listener is set only when the layout has that view.
     * setupViews runs last, once every field is assigned.
     */
    @Override
    public void r(qd.a_2 a) {
        this.recyclerView = a.h(R.id.list_recycler_view);
        this.emptyView = a.h(R.id.listado_nodata);
        this.notFoundView = a.h(R.id.capa_not_found);
        this.requestButton = a.h(R.id.btn_no_encontrado);
        this.shimmerLayout = a.h(R.id.shimmer_view_list_container);
        this.loadingContainer = a.h(R.id.container);
        View footerRequestButton;
        footerRequestButton = a.h(R.id.btnSolicitarJuegos);
        if (this.requestButton != null) {
            this.requestButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSearch();
                        }
                    });
        }

        if (footerRequestButton != null) {
            footerRequestButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openSearch();
                        }
                    });
        }

        this.setupViews();
    }

    @Override
    void loadFirstPage() {
        pd.b_2.d("", new Runnable() {
            @Override
            public void run() {
                GameListFragment2.super.loadFirstPage();
            }
        }, 0L);
    }

    @Override
    void hideProgress() {
        pd.a_2.d();
        super.hideProgress();
    }

    @Override
    void requestGames() {
        // The parent's request runs inside g() of a pd.a_2.b_2 passed to pd.a_2.f. Any Throwable
        // it raises goes, with the current thread, to the default uncaught-exception handler
        // rather than out of g().
        pd.a_2.f(
                new pd.a_2.b_2("", 0L, "") {
                    @Override
                    public void g() {
                        try {
                            GameListFragment2.super.requestGames();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    void loadNextPage() {
        pd.a_2.f(
                new pd.a_2.b_2("", 0L, "") {
                    @Override
                    public void g() {
                        try {
                            GameListFragment2.super.loadNextPage();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    /**
     * One per fragment; it is passed to qd.c_2.c in onCreate and given this in onViewCreated.
     */
    private final qd.c_2 bindHelper = new qd.c_2();

}
