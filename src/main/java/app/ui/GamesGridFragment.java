package app.ui;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.mirobex.app.R;

/**
 * Binds juegos_listado_grid to GamesListFragment. It reads vertical from the arguments and
 * persists the display flags.
 */
public final class GamesGridFragment extends GamesListFragment implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();
  private View rootView;

  private void injectMembers(@Nullable Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Arguments and flags are applied before super.onCreate. A missing "vertical" key leaves
    // vertical null.
    readVerticalArgument();
    restoreFlags(savedInstanceState);
  }

  private void readVerticalArgument() {
    final Bundle bundle = B();
    if(bundle != null && bundle.containsKey("vertical"))
      vertical = (Boolean) bundle.getSerializable("vertical");
  }

  private void restoreFlags(@Nullable Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    // Keys must match onSaveInstanceState. Missing keys read as false.
    executeTask = savedInstanceState.getBoolean("executeTask");
    showTitulo = savedInstanceState.getBoolean("showTitulo");
    showEdicionEnTitulo = savedInstanceState.getBoolean("showEdicionEnTitulo");
    ignoreMostrar = savedInstanceState.getBoolean("ignoreMostrar");
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
    injectMembers(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previous);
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
    // Clears the container so the destroyed hierarchy is not retained.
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
    // The superclass body runs from the Runnable given to UiThreadExecutor.runTask, not directly inside this call.
    UiThreadExecutor.runTask("", () -> GamesGridFragment.super.addAllGames(), 0);
  }

  @Override public void r(final HasViews finder) {
    gamesContainer = finder.internalFindViewById(R.id.listado_lista_grid);
    // renderGames adds views to gamesContainer, so it must be bound first.
    renderGames();
  }
}
