/*
 * Fragment that sets up a ViewPager with tabs of GameListFragment pages, picked by the listing
 * type in `mTipo` and the `bluray` flag. `newInstance` builds the FullGamesListFragment subclass
 * with its parameters set directly on the instance. `setupTabs` must run after the pager, tabs and
 * section title are bound; it sizes the page count for extra-large screens and attaches a
 * ListingPagerAdapter. Search and favorites modes get a single untabbed page, while other listings
 * get several category tabs. The options menu hides the platform filter in bluray, search and
 * favorites modes.
 */
package app.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import adapters.PriceFilter;
import adapters.SortOrder;
import com.google.android.material.transition.MaterialContainerTransform;
import com.google.android.material.transition.MaterialFadeThrough;
import util.AnalyticsTracker;
import util.AppSettings;

import java.util.HashSet;

public class ListingTabsFragment extends Fragment {

    TabLayout mTabs;
    public String mTipo;
    /**
     * Default filter char used until a saved value or the filter dialog replaces it.
     */
    public char mFiltro = ' ';
    /**
     * Created once by `setupTabs` and kept, so later calls reuse the same pages.
     */
    ListingPagerAdapter adapter = null;

    private void onFirstDraw() {
        startPostponedEnterTransition();
    }

    public static ListingTabsFragment newInstance(final String tipo, final boolean bluray, final String query, final HashSet<String> plataformas) {
        // The parameters are set as fields rather than arguments, and retaining the instance keeps
        // them across configuration changes.
        FullGamesListFragment fragment = new FullGamesListFragment();
        fragment.mTipo = tipo;
        fragment.bluray = bluray;
        fragment.query = query;
        fragment.mPlataformas = plataformas;
        fragment.setRetainInstance(true);

        return fragment;
    }

    ViewPager mViewPager;
    TextView mTitle, mSectionTitle;
    public boolean bluray;
    public String query;
    /**
     * Paging defaults are 1000 games at most, starting at page 1 with 20 games per page.
     * `setupTabs` raises the page size to 40 on extra-large screens.
     */
    public int mMaxNumeroJuegos = 1000;
    public int mPagina = 1;
    public int mNumeroJuegosPagina = 20;
    /**
     * Read from AppSettings when the instance is constructed. `newInstance` then replaces it with
     * the caller's set.
     */
    HashSet<String> mPlataformas = AppSettings.getPlatforms();
    HashSet<String> mFiltroPlataforma;
    /**
     * `setupTabs` does its work only while this is false.
     */
    boolean mSetupDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnterTransition(new MaterialFadeThrough());
        setExitTransition(new MaterialFadeThrough());
        MaterialContainerTransform transformation = new MaterialContainerTransform(getActivity(), false);
        transformation.setDrawingViewId(R.id.content);
        transformation.setScrimColor(0);
        transformation.setDuration(500);
        setSharedElementEnterTransition(transformation);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final MenuItem menuItem = menu.findItem(R.id.ic_menu_plataforma);
        // The platform filter is hidden in bluray, search and favorites listings. The null checks
        // cover menus that lack either item.
        if ((bluray || isSearchMode() || isFavoritesMode()) && menuItem != null) {
            menuItem.setVisible(false);
        }
        if (isSearchMode() && menu.findItem(R.id.ic_menu_not_found) != null) {
            menu.findItem(R.id.ic_menu_not_found).setVisible(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postponeEnterTransition();
        androidx.core.view.OneShotPreDrawListener.add(view, this::onFirstDraw);
    }

    void refreshFirstItem() {
        if (adapter != null && adapter.getCount() > 0) {
            // Only the first page is checked, which in search mode is the single search
            // GameListFragment.
            if (adapter.getItem(0) instanceof GameListFragment)
                ((GameListFragment) adapter.getItem(0)).openSearch();
        }
    }

    void showFilterDialog() {
        final FragmentManager fm = getChildFragmentManager();
        // The dialog receives this fragment and is shown on the child fragment manager under a
        // fixed tag.
        final FilterDialogFragment editNameDialogFragment = FilterDialogFragment.newInstance(this);
        editNameDialogFragment.show(fm, "fragment_filtro_listado");
    }

    public boolean isSearchMode() {
        // A null `mTipo` counts as neither search nor favorites.
        return mTipo != null && mTipo.equals("busqueda");
    }

    public boolean isFavoritesMode() {
        return mTipo != null && mTipo.equals("mis_favoritos");
    }

    void setupTabs() {
        // Returns early when detached, since `getResources` and the child fragment manager below
        // need an attached fragment.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (!mSetupDone) {
            final DashboardActivity activity = (DashboardActivity) getActivity();
            activity.setSearchBarMenu(R.menu.listado_juegos_options_menu);

            int screenLayout = getResources().getConfiguration().screenLayout;

            // Masking `screenLayout` isolates the size class, and only XLARGE raises the page size
            // to 40.
            if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                mNumeroJuegosPagina = 40;
            }

            // Search mode logs the query to analytics and turns on the options menu so the
            // not-found item can appear.
            if (isSearchMode()) {
                AnalyticsTracker.forContext(getActivity()).logSearch(query);
                setHasOptionsMenu(true);
            }
            if (adapter == null)
                adapter = new ListingPagerAdapter(getChildFragmentManager(), bluray, query);
            mViewPager.setAdapter(adapter);
            mTabs.setupWithViewPager(mViewPager);
            mTabs.setTabMode(TabLayout.MODE_SCROLLABLE);

            mTabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorAccent));
            final int texto = getResources().getColor(R.color.md_theme_onSurface);
            final int accent = getResources().getColor(R.color.colorAccent);
            mTabs.setTabTextColors(texto, accent);

            // These modes have one page, so the tab strip is hidden. Favorites also shows the "Mis
            // favoritos" section title.
            if (isSearchMode() || isFavoritesMode()) {
                mTabs.setVisibility(View.GONE);

                if(!isSearchMode()) {
                    mSectionTitle.setVisibility(View.VISIBLE);
                    mSectionTitle.setText("Mis favoritos");
                }
            }
        }
    }

    /**
     * Inner, non-static adapter: it reads `mTipo` and `mPlataformas` from the enclosing fragment,
     * so those must be set before it is built. `titles` and `fragments` share position keys, and
     * `getCount` uses `titles.size()`, so every page needs an entry in both.
     */
    class ListingPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        androidx.collection.SparseArrayCompat<GameListFragment> fragments = new androidx.collection.SparseArrayCompat<>();
        androidx.collection.SparseArrayCompat<String> titles = new androidx.collection.SparseArrayCompat<>();
        boolean blurayMode;
        private final String query;

        public ListingPagerAdapter(final FragmentManager fm, final boolean blurayMode, final String query) {
            super(fm);
            this.blurayMode = blurayMode;
            this.query = query;

            // Search and favorites each build one page at position 0, sorted by popularity with no
            // price filter. The search page also gets the query.
            if (isSearchMode() || isFavoritesMode()) {
                HashSet<String> platforms;
                SortOrder filtro;
                PriceFilter filtroPrecio;
                String tipo;

                if (isSearchMode()) {
                    titles.put(0, getString(R.string.listado_busqueda) + ": " + query);
                    platforms = mPlataformas;
                    filtro = SortOrder.POPULARIDAD;
                    filtroPrecio = PriceFilter.TODOS;
                    tipo = "busqueda";
                } else if (isFavoritesMode()) {
                    titles.put(0, getString(R.string.misfavoritos));
                    platforms = mPlataformas;
                    filtro = SortOrder.POPULARIDAD;
                    filtroPrecio = PriceFilter.TODOS;
                    tipo = "mis_favoritos";
                } else {
                    return;
                }

                final GameListFragment searchFragment = GameListFragment.newInstance(tipo, platforms, filtro, filtroPrecio);
                searchFragment.searchQuery = query;
                fragments.put(0, searchFragment);
            } else {
                // `current` gives each tab the next position. The normal listing gets seven tabs
                // (popular, today's deals, week's deals, upcoming, new, consoles, accessories).
                // Bluray mode gets three (popular, upcoming, new), with their type strings
                // prefixed by "blurays".
                int current = 0;
                // Sort order and price filter come from AppSettings and are shared by every tab.
                final SortOrder filtro = AppSettings.getOrderFilter();
                final PriceFilter filtroPrecio = AppSettings.getPriceFilter();

                titles.put(current, getString(R.string.listado_maspopulares));
                fragments.put(current, GameListFragment.newInstance((blurayMode ? "blurays" : "") + "maspopulares", mPlataformas, filtro, filtroPrecio));
                current++;

                if (!blurayMode) {
                    titles.put(current, getString(R.string.rebajadoshoy));
                    fragments.put(current, GameListFragment.newInstance("rebajadoshoy", mPlataformas, filtro, filtroPrecio));
                    current++;

                    titles.put(current, getString(R.string.rebajadossemana));
                    fragments.put(current, GameListFragment.newInstance("rebajadossemana", mPlataformas, filtro, filtroPrecio));
                    current++;
                }

                titles.put(current, getString(R.string.listado_proximamente));
                fragments.put(current, GameListFragment.newInstance((blurayMode ? "blurays" : "") + "proximamente", mPlataformas, filtro, filtroPrecio));
                current++;

                titles.put(current, getString(R.string.listado_novedades));
                fragments.put(current, GameListFragment.newInstance((blurayMode ? "blurays" : "") + "novedades", mPlataformas, filtro, filtroPrecio));
                current++;

                if (!blurayMode) {
                    titles.put(current, getString(R.string.listado_consolas));
                    fragments.put(current, GameListFragment.newInstance("consolas", mPlataformas, filtro, filtroPrecio));
                    current++;

                    titles.put(current, getString(R.string.listado_accesorios));
                    fragments.put(current, GameListFragment.newInstance("accesorios", mPlataformas, filtro, filtroPrecio));
                }
            }
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return titles.get(position);
        }

        @Override
        @NonNull
        public Fragment getItem(final int position) {
            // Returns the page built in the constructor for that position.
            return fragments.get(position);
        }
    }
}
