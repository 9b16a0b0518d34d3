/*
 * Grid form of GamesListFragment. Before the superclass `onCreate`, it reads the "vertical"
 * argument and restores four display flags from saved state, and it writes those flags back in
 * `onSaveInstanceState`. Once `r` binds the Flexbox container, it calls `renderGames`, which fills
 * the container with game items. `addAllGames` reaches the superclass only through `pd.b_2.d`.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.mirobex.app.R;

public final class GamesGridFragment extends GamesListFragment implements qd.a_2, qd.b_2 {

  private final qd.c_2 lifecycleHelper = new qd.c_2();
  private View rootView;

  private void injectMembers(@Nullable Bundle savedInstanceState) {
    qd.c_2.b(this);
    // The argument and the flags are read before `super.onCreate`, so they are set when the
    // superclass runs.
    readVerticalArgument();
    restoreFlags(savedInstanceState);
  }

  private void readVerticalArgument() {
    final Bundle bundle = getArguments();
    // `newInstance` stores the value with `putBoolean`, and `getSerializable` returns it as a
    // boxed Boolean. When the key is absent, `vertical` keeps its previous value, which is null by
    // default.
    if(bundle != null && bundle.containsKey("vertical"))
      vertical = (Boolean) bundle.getSerializable("vertical");
  }

  private void restoreFlags(@Nullable Bundle savedInstanceState) {
    // On first creation there is no saved state, so all four flags keep their field defaults of
    // false.
    if (savedInstanceState == null) {
      return;
    }
    executeTask = savedInstanceState.getBoolean("executeTask");
    showTitulo = savedInstanceState.getBoolean("showTitulo");
    showEdicionEnTitulo = savedInstanceState.getBoolean("showEdicionEnTitulo");
    ignoreMostrar = savedInstanceState.getBoolean("ignoreMostrar");
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    qd.c_2 previous = qd.c_2.c(lifecycleHelper);
    injectMembers(savedInstanceState);
    super.onCreate(savedInstanceState);
    qd.c_2.c(previous);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) rootView = inflater.inflate(R.layout.juegos_listado_grid, container, false);
    return rootView;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    // `gamesContainer` is cleared together with the root so no reference to the destroyed views is
    // kept.
    gamesContainer = null;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("executeTask", executeTask);
    outState.putBoolean("showTitulo", showTitulo);
    outState.putBoolean("showEdicionEnTitulo", showEdicionEnTitulo);
    outState.putBoolean("ignoreMostrar", ignoreMostrar);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lifecycleHelper.a(this);
  }

  @Override public <T extends View> T h(@IdRes int id) {
    return (T) (rootView == null ? null : rootView.findViewById(id));
  }

  @Override public void addAllGames() {
    pd.b_2.d("", () -> GamesGridFragment.super.addAllGames(), 0);
  }

  @Override public void r(final qd.a_2 finder) {
    // The container must be bound before `renderGames`, which adds every item view to it.
    gamesContainer = finder.h(R.id.listado_lista_grid);
    renderGames();
  }
}
