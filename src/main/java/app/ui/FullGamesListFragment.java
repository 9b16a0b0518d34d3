/*
 * Tabbed game-listing fragment built on ListingTabsFragment. It saves its listing parameters
 * (type, query, paging numbers, platform sets, filter char) to the instance-state Bundle and reads
 * them back before the superclass `onCreate` runs. It inflates the listing options menu and routes
 * the platform and not-found items to the superclass helpers. Once `r` has bound the pager, tabs
 * and titles, it calls `setupTabs`.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mirobex.app.R;

import java.util.HashSet;

public final class FullGamesListFragment extends ListingTabsFragment implements qd.a_2, qd.b_2 {

  private final qd.c_2 lifecycleHelper = new qd.c_2();
  private View rootView;

  private void injectMembers(@Nullable Bundle savedInstanceState) {
    qd.c_2.b(this);
    // Runs before `super.onCreate` (see `onCreate`), so the superclass already sees the restored
    // values. On first creation it leaves the values set by `newInstance` in place.
    restoreState(savedInstanceState);

    // Required so that `onCreateOptionsMenu` and `onOptionsItemSelected` are called for this
    // fragment.
    setHasOptionsMenu(true);
  }

  private void restoreState(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }

    // Each key here must match the one written in `onSaveInstanceState`, or the field falls back
    // to the Bundle default (false, null or 0).
    bluray = savedInstanceState.getBoolean( "bluray");
    mTipo = savedInstanceState.getString( "tipo");
    query = savedInstanceState.getString( "query");
    mMaxNumeroJuegos = savedInstanceState.getInt( "maxNumeroJuegos");
    mPagina = savedInstanceState.getInt( "pagina");
    mNumeroJuegosPagina = savedInstanceState.getInt( "numeroJuegosPagina");
    mPlataformas = (HashSet<String>) savedInstanceState.getSerializable( "plataforma");
    // The Bundle default for a missing char is 0, not the superclass default of ' '.
    mFiltro = savedInstanceState.getChar( "filtro");
    mFiltroPlataforma = (HashSet<String>) savedInstanceState.getSerializable( "filtroPlataforma");
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    qd.c_2 previous = qd.c_2.c(lifecycleHelper);
    injectMembers(savedInstanceState);
    super.onCreate(savedInstanceState);
    qd.c_2.c(previous);
  }

  @Override public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
    // The menu is inflated before calling super because the superclass looks up
    // `ic_menu_plataforma` and `ic_menu_not_found` in this menu to hide or show them.
    inflater.inflate(R.menu.listado_juegos_options_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) rootView = inflater.inflate(R.layout.juegos_full_list, container, false);
    return rootView;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    mViewPager = null;
    mTabs = null;
    mTitle = null;
    mSectionTitle = null;
  }

  @Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    final int id = item.getItemId();
    // Both handled items return true to consume the event. Any other item goes to the superclass.
    if (id == R.id.ic_menu_plataforma) {
      showFilterDialog();
      return true;
    }
    else if(id == R.id.ic_menu_not_found){
      refreshFirstItem();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("bluray", bluray);
    outState.putString("tipo", mTipo);
    outState.putString("query", query);
    outState.putInt("maxNumeroJuegos", mMaxNumeroJuegos);
    outState.putInt("pagina", mPagina);
    outState.putInt("numeroJuegosPagina", mNumeroJuegosPagina);
    // The HashSets are stored as Serializable values, which is why `restoreState` casts them back
    // to `HashSet<String>`.
    outState.putSerializable("plataforma", mPlataformas);
    outState.putChar("filtro", mFiltro);
    outState.putSerializable("filtroPlataforma", mFiltroPlataforma);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lifecycleHelper.a(this);
  }

  @Override public <T extends View> T h(@IdRes int id) {
    return (T) (rootView == null ? null : rootView.findViewById(id));
  }

  @Override public void r(final qd.a_2 finder) {
    // All four views must be bound before `setupTabs`, which uses the pager, the tabs and the
    // section title.
    mViewPager = finder.h(R.id.listado_pager);
    mTabs = finder.h(R.id.sliding_tabs);
    mTitle = finder.h(R.id.barTitle);
    mSectionTitle = finder.h(R.id.listado_titulo);

    setupTabs();
  }
}
