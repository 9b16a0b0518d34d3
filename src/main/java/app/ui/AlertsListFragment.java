/*
 * Fragment for the alerts list, built on GameCatalogFragment. It keeps the inflated root view so
 * `h` can find child views by id. In `r` it binds the recycler and shimmer views and then calls
 * `setupList`. Loading and showing games reach the superclass only through the `pd.a_2.f` and
 * `pd.b_2.d` wrappers.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.mirobex.app.R;

public final class AlertsListFragment extends GameCatalogFragment implements qd.a_2, qd.b_2 {

  private final qd.c_2 lifecycleHelper = new qd.c_2();
  private View rootView;

  private void injectMembers(@Nullable Bundle savedInstanceState) {
    qd.c_2.b(this);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    // The value returned here is passed back to `qd.c_2.c` after `super.onCreate`, so the previous
    // helper is put back once this fragment has been created.
    qd.c_2 previous = qd.c_2.c(lifecycleHelper);
    injectMembers(savedInstanceState);
    super.onCreate(savedInstanceState);
    qd.c_2.c(previous);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    // The alertas_list layout is inflated only when the superclass returns no view. attachToRoot
    // is false because the fragment manager adds the view to the container itself.
    if (rootView == null) rootView = inflater.inflate(R.layout.alertas_list, container, false);
    return rootView;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Clearing the view references lets the detached hierarchy be collected while the fragment
    // instance lives on. After this, `h` returns null.
    rootView = null;
    recyclerView = null;
    shimmerView = null;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lifecycleHelper.a(this);
  }

  @Override public <T extends View> T h(@IdRes int id) {
    return (T) (rootView == null ? null : rootView.findViewById(id));
  }

  @Override void loadGames() {
    pd.a_2.f(new pd.a_2.b_2("", 0, "") {
      @Override public void g() {
        try {
            AlertsListFragment.super.loadGames();
        } catch (Throwable throwable) {
          Thread.getDefaultUncaughtExceptionHandler()
              .uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }

  @Override void showGames(final Object games) {
      pd.b_2.d("", () -> AlertsListFragment.super.showGames(games), 0);
  }

  @Override public void r(final qd.a_2 finder) {
    recyclerView = finder.h(R.id.listado_alertas);
    shimmerView = finder.h(R.id.shimmer_view_list_container);
    setupList();
  }
}
