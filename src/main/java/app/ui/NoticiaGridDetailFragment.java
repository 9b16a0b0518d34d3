/*
 * Detail screen for a news item, laid out by noticia_grid_detalle, with a share menu and an
 * open-web action. onCreate restores noticia and its id from saved state and turns on the options
 * menu. onViewCreated binds the views through the notifier, and onViewChanged then calls
 * onResumeLoad. loadNoticia runs the parent's fetch on a background executor. The parent then
 * calls showNoticia, which this class posts back to the main thread.
 */
package app.ui;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import model.NewsItem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;


public final class NoticiaGridDetailFragment extends NoticiaDetailFragment implements HasViews, OnViewChangedListener {
  private View rootView;
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  private void injectDependencies(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Restores the saved item and id, and turns on the options menu so the share and web items
    // appear.
    restoreArguments(savedInstanceState);
    setHasOptionsMenu(true);
  }

  /**
   * Reads the values written in onSaveInstanceState; on a first creation the bundle is null and
   * the fields keep what newInstance set.
   */
  private void restoreArguments(Bundle savedInstanceState) {
    if (savedInstanceState == null) return;
    noticia = (NewsItem) savedInstanceState.getSerializable("noticia");
    noticiaId = savedInstanceState.getInt("id");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousInjector);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.share_menu, menu);
    // Keeps the share item so the fragment can refer to it after the menu is built.
    shareItem = menu.findItem(R.id.menu_item_share);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    this.rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.noticia_grid_detalle, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    toolbar = null;
    collapsingToolbar = null;
    titleView = null;
    dateView = null;
    imageView = null;
    webView = null;
    portadaImage = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The share and web items are handled here; any other item goes to the parent.
    if (id == R.id.menu_item_share) {
      this.shareAction();
      return true;
    }

    if (id == R.id.menu_item_web) {
      this.openWeb();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the loaded item with its id so that a recreated fragment can show it without fetching
    // again.
    outState.putSerializable("noticia", this.noticia);
    outState.putInt("id", this.noticiaId);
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
  public void loadNoticia() {
    // Moves the fetch off the main thread; any throwable goes to the default uncaught exception
    // handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          NoticiaGridDetailFragment.super.loadNoticia();
        } catch(Throwable throwable) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    });
  }

  /**
   * The parent's loadNoticia calls showNoticia, so this override brings the display step back to
   * the main thread after the background fetch.
   */
  @Override
  void showNoticia() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        NoticiaGridDetailFragment.super.showNoticia();
      }
    }, 0L);
  }

  @Override
  public void onViewChanged(HasViews v) {
    toolbar = v.internalFindViewById(R.id.mirobex_toolbar);
    collapsingToolbar = v.internalFindViewById(R.id.collapsing_toolbar);
    titleView = v.internalFindViewById(R.id.noticia_texto_portada);
    dateView = v.internalFindViewById(R.id.noticia_fecha);
    imageView = v.internalFindViewById(R.id.noticia_imagen_xl);
    webView = v.internalFindViewById(R.id.noticia_texto);
    portadaImage = v.internalFindViewById(R.id.noticia_big_portada);
    // Starts loading only after every view has been looked up, because showNoticia writes to them.
    onResumeLoad();
  }
}
