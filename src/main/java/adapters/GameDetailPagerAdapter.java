/*
 * Supplies the tab pages of a game's detail screen to a ViewPager2. addTabs builds every page up
 * front: it stores each fragment in fragmentList under consecutive keys and appends a matching
 * title to fragmentTitles, so title index i names the fragment at key i. createFragment,
 * getItemCount and getTitle only read these two collections, so addTabs must run before the pager
 * asks for pages; until then the count is zero. Which pages exist depends on soloDescargable and
 * on the game's preorder, exclusive, offers, bundles and Blu-ray status.
 */
package adapters;

import model.GameDetail;

import android.content.Context;
import android.view.View;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui.AlertListFragment;
import app.ui.GamesListFragment;
import app.ui.GameLanguagesFragment;
import app.ui.JuegosListFragment;
import app.ui.GameDetailFragment2;
import app.ui.ProductListFragment;
import app.ui.GameDetailFragment4;

import com.mirobex.app.R;

import java.util.ArrayList;
import java.util.List;

public class GameDetailPagerAdapter extends FragmentStateAdapter {
  GameDetail juego;
  List<String> fragmentTitles = new ArrayList<>();

  /**
   * Keyed by page position; a key never filled by addTabs makes get return null.
   */
  SparseArrayCompat<Fragment> fragmentList = new SparseArrayCompat<>();

  Context context;
  boolean soloDescargable;

  public GameDetailPagerAdapter(
      Context context,
      FragmentManager fm,
      Lifecycle lifecyle,
      GameDetail juego,
      boolean soloDescargable) {
    super(fm, lifecyle);
    this.soloDescargable = soloDescargable;
    this.juego = juego;
    this.context = context;
  }

  private static void onAlertsClick(
      GameDetailFragment4 detailFragment, AlertListFragment fragment, View c) {
    detailFragment.onAlertRequested(fragment);
  }

  @Override
  public Fragment createFragment(int position) {

    // Returns the instance built in addTabs rather than creating one here, so the same fragment
    // object comes back each time for a given position.
    return fragmentList.get(position);
  }

  public void addTabs(GameDetailFragment4 detailFragment) {
    // Next free page key. For a game that is neither preorder nor exclusive, with soloDescargable
    // false, stores take 0, languages 1, alerts 2 and the sheet 3. With soloDescargable true,
    // alerts start at 0.
    int position = 0;
    if (!soloDescargable) {
      fragmentTitles.add(context.getString(R.string.detalle_tiendas));
      JuegosListFragment tiendas = JuegosListFragment.newInstance(juego);
      fragmentList.put(0, tiendas);
      // Preorder or exclusive games get no languages page, so alerts move up to key 1.
      if (!juego.preorder && !juego.exclusive) {
        fragmentTitles.add(context.getString(R.string.detalle_idiomas));
        GameLanguagesFragment langFragment =
            GameLanguagesFragment.newInstance(juego, detailFragment);
        fragmentList.put(1, langFragment);
        position = 2;
      } else {
        position = 1;
      }
    }
    fragmentTitles.add(context.getString(R.string.detalle_alertas));
    AlertListFragment fragment = AlertListFragment.newInstance(detailFragment, juego);
    fragmentList.put(position++, fragment);

    // The detail fragment's action button is pointed at this same alerts fragment; the null check
    // skips the wiring when that fragment has no button.
    if (detailFragment.actionButton != null) {
      detailFragment.actionButton.setOnClickListener(
          c -> {
            onAlertsClick(detailFragment, fragment, c);
          });
    }

    fragmentTitles.add(context.getString(R.string.detalle_ficha));
    GameDetailFragment2 datosFichaDetalle = GameDetailFragment2.newInstance(juego);
    fragmentList.put(position++, datosFichaDetalle);

    // An offers page is added only for a non-null, non-empty list; preorders label it with a fixed
    // string instead of a string resource.
    if (juego.offers != null && !juego.offers.isEmpty()) {
      if (juego.preorder) {
        fragmentTitles.add("Otros packs");
      } else {
        fragmentTitles.add(context.getString(R.string.detalle_ediciones));
      }
      GamesListFragment edicionesFragment =
          GamesListFragment.newInstance(juego.offers, true);
      edicionesFragment.showTitulo = true;
      edicionesFragment.showEdicionEnTitulo = true;
      edicionesFragment.setRetainInstance(false);
      fragmentList.put(position++, edicionesFragment);
    }

    if (juego.bundles != null && !juego.bundles.isEmpty()) {
      if (juego.preorder) {
        fragmentTitles.add(context.getString(R.string.detalle_pack));
      } else {
        fragmentTitles.add(context.getString(R.string.detalle_relacionados));
      }
      GamesListFragment relacionadosFragment =
          GamesListFragment.newInstance(juego.bundles, true);
      relacionadosFragment.showTitulo = true;
      relacionadosFragment.setRetainInstance(false);
      fragmentList.put(position++, relacionadosFragment);
    }

    // Blu-ray games get no videos page, which would otherwise be the last key.
    if (!juego.isBluray()) {
      fragmentTitles.add(context.getString(R.string.detalle_videos));

      ProductListFragment videoList = ProductListFragment.newInstance(juego);
      fragmentList.put(position++, videoList);
    }
  }

  public String getTitle(int position) {
    return fragmentTitles.get(position);
  }

  @Override
  public int getItemCount() {
    return fragmentList.size();
  }
}
