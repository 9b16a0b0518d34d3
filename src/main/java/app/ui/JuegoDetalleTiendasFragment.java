/*
 * Shows the list of stores for one game, using the layout juego_detalle_tiendas_fragment. In
 * onCreate it restores the game from the arguments that JuegosListFragment.newInstance set, before
 * the parent's onCreate runs. When the view is created, it binds the recycler and empty views and
 * then calls populateList.
 */
package app.ui;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import model.GameDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;


public final class JuegoDetalleTiendasFragment extends JuegosListFragment implements HasViews, OnViewChangedListener {
  private View rootView;
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  private void injectDependencies(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Restores juego here, ahead of super.onCreate, so the game is set before any view is built.
    restoreJuego();
  }

  /**
   * Reads the game stored under "juego"; with no arguments or no such key, juego keeps its current
   * value, and populateList will then show the empty view if it is null.
   */
  private void restoreJuego() {
    Bundle args = getArguments();
    if (args==null){
      return;
    }else if (args.containsKey("juego")){
      juego = (GameDetail) args.getSerializable("juego");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousInjector);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      // Inflates the store list layout when the parent returns no view; the fragment manager
      // attaches it, so attachToRoot is false.
      rootView = inflater.inflate(R.layout.juego_detalle_tiendas_fragment, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the view references so a destroyed hierarchy is not kept by this fragment.
    rootView = null;
    recyclerView = null;
    emptyView = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.injector.notifyViewChanged(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return this.rootView == null ? null : rootView.<T>findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews v) {
    recyclerView = v.internalFindViewById(R.id.detalle_precios_listado_tiendas);
    emptyView = v.internalFindViewById(R.id.detalle_precios_no_info);
    // Fills the list only after both recyclerView and emptyView have been looked up.
    populateList();
  }
}
