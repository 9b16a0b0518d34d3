/*
 * Shows game entries in a RecyclerView, with a shimmer placeholder while the first load runs.
 * setupList configures the list, keeps the adapter across views, and calls loadGames only when the
 * adapter is empty. loadGames fetches through GameDao with the stored account settings and passes
 * the result to showGames, which hides the placeholders and appends the entries. onCreate sets the
 * fade and container transitions, and onViewCreated holds the enter transition back until the view
 * is about to draw.
 */
package app.ui;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import model.GameEntry;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import adapters.AlertListAdapter;
import api.GameDao;
import util.AppSettings;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.transition.MaterialContainerTransform;
import com.google.android.material.transition.MaterialElevationScale;
import com.google.android.material.transition.MaterialFadeThrough;

public class GameCatalogFragment extends Fragment {

    /**
     * Returns an instance with setRetainInstance(true), so the fragment object and its adapter
     * field are kept across configuration changes.
     */
    public static GameCatalogFragment newInstance() {
        GameCatalogFragment f = new AlertsListFragment();
        f.setRetainInstance(true);
        return f;
    }

    ShimmerFrameLayout shimmerView;

    RecyclerView recyclerView;

    AlertListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnterTransition(new MaterialFadeThrough());
        setExitTransition(new MaterialFadeThrough());
        setReenterTransition(new MaterialElevationScale(true));

        // The shared-element transform draws over the view with id content and uses scrim color 0,
        // so nothing is tinted behind it. It lasts 500 ms.
        MaterialContainerTransform containerTransform = new MaterialContainerTransform(getActivity(), false);
        containerTransform.setDrawingViewId(R.id.content);
        containerTransform.setScrimColor(0);
        containerTransform.setDuration(500L);
        setSharedElementEnterTransition(containerTransform);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The enter transition now waits for startPostponedEnterTransition in onDrawReady; without
        // that call it would not start.
        postponeEnterTransition();

        final View content = view;
        // The listener removes itself, so onDrawReady runs once, before the first draw.
        androidx.core.view.OneShotPreDrawListener.add(content, () -> onDrawReady());

    } // onViewCreated()

    private void onDrawReady() {
        startPostponedEnterTransition();
    }

    void loadGames() {
        Object result = GameDao.getAlerts(AppSettings.getUsername(), AppSettings.getPassword(), AppSettings.getCountryCode(), AppSettings.getCurrency());
        showGames(result);
    }

    void showGames(Object result) {

        // Returns before touching any view or the adapter when the fragment is not attached.
        if (!isAdded()) {
            return;
        }

        AppUtils.hideLoading(getActivity());

        List<GameEntry> games = null;

        // The shimmer is stopped and the list shown for every outcome, including errors and null,
        // before the result type is examined.
        shimmerView.stopShimmer();
        shimmerView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // A List is taken as game entries. An IllegalAccessException goes to the login error
        // handler and returns. Any other value leaves games null and returns below.
        if (result instanceof List) {
            games = (List<GameEntry>) result;
        } else if (result instanceof java.lang.IllegalAccessException) {
            // acceso denegado
            AppUtils.handleLoginError(getActivity(), true);

            // exit!
            return;
        }

        if (games == null) {
            return;
        }

        // vamos insertando los nuevos items
        for (GameEntry entry : games) {
            // Each entry is appended and announced on its own. With three existing items and two
            // new entries, the notices are for positions 3 and then 4.
            adapter.getAlerts().add(entry);
            adapter.notifyItemInserted(adapter.getAlerts().size() - 1);
        }

    } // showGames()

    void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        // With reverse layout, position 0 sits at the bottom, so each appended entry appears above
        // the earlier ones.
        layoutManager.setReverseLayout(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter survives view recreation, and a new AlphaInAnimationAdapter is built around it each
        // time.
        if (adapter == null) {
            adapter = new AlertListAdapter((DashboardActivity) this.getActivity(), new ArrayList<>());
        }

        AlphaInAnimationAdapter wrapper = new AlphaInAnimationAdapter(adapter);
        recyclerView.setAdapter(wrapper);

        // si no hay juegos pedimos los juegos, en otro caso mostramos los juegos
        // que ya tenemos descargados

        if (adapter.getItemCount() <= 0) {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
            recyclerView.setVisibility(View.GONE);

            AppUtils.showLoading(getActivity());
            loadGames();
        } else {
            shimmerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    } // setupList()

}
