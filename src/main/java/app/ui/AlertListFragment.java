/*
 * Shows a game's price alerts in a RecyclerView, with a shimmer placeholder while loading, an
 * empty-state view when none come back, and the view named loginPromptView when offline. setupList
 * must run first, because it creates the adapter that updateState and showAlerts read. It then
 * either loads through updateState or redraws the alerts it already holds. Loading and deleting
 * call GameDao directly and pass the raw result to onAlertsLoaded or onAlertDeleted, where an
 * IllegalAccessException result brings up the login dialog. Add requests go back to the parent
 * detail fragment through a weak reference.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import adapters.GameAlertsAdapter;
import api.GameDao;
import model.GameDetail;
import model.GameEntry;
import util.AppSettings;
import util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlertListFragment extends Fragment {

    GameDetail game;
    ViewGroup emptyStateView;
    ViewGroup loginPromptView;
    RecyclerView recyclerView;
    ShimmerFrameLayout shimmerView;
    ViewGroup listContainer;
    /**
     * Weak so this list does not keep its parent detail fragment alive; requestAddAlert
     * dereferences it.
     */
    WeakReference<GameDetailFragment4> parentRef;
    private LinearLayoutManager layoutManager;
    GameAlertsAdapter adapter;
    /**
     * Set on the first setupList call, so later calls, such as after the view is rebuilt, redraw
     * the adapter's alerts instead of fetching again.
     */
    boolean loaded = false;

    public static AlertListFragment newInstance(GameDetailFragment4 parent, GameDetail game)
    {
        // The returned object is a PriceAlertFragment; the parent and game are set as fields, not
        // as arguments.
        AlertListFragment fragment = new PriceAlertFragment();
        fragment.parentRef = new WeakReference<>(parent);
        fragment.game = game;
        return fragment;
    }

    void navigateToLogin() {
        ((DashboardActivity) getActivity()).navigateToItem(0, R.id.nav_identificarme);
    }

    public void loadAlerts() {
        updateState(false);
    }

    public void updateState(boolean force) {
        if(AppUtils.isOnline()) {
            // With alerts already shown and force false, nothing changes; onAlertDeleted passes
            // true so the list reloads even while it still holds items.
            if(force || adapter.getAlerts().isEmpty()) {
                loginPromptView.setVisibility(View.GONE);
                shimmerView.setVisibility(View.VISIBLE);
                shimmerView.startShimmer();
                listContainer.setVisibility(View.GONE);
                AppUtils.showLoading(getActivity());

                fetchAlerts();
            }
        } else {
            loginPromptView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.GONE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    public void openHelp() {
        AppUtils.openUrl(getActivity(), "https://www.help.example/es/ayuda-alertas.html");
    }

    void fetchAlerts() {
        onAlertsLoaded((Object)GameDao.getGameAlerts(AppSettings.getUsername(), AppSettings.getPassword(), game.gameId));
    }

    public void requestAddAlert() {
        parentRef.get().onAlertRequested(this);
    }

    void onAlertsLoaded(Object response) {
        if (!isAdded()) return;
        // A response that is not a List shows the empty state; a refused account is asked to log in.
        final List<GameEntry> alerts = (List<GameEntry>) (response instanceof List ? response : null);
        if (response instanceof IllegalAccessException) AppUtils.showLoginDialog(getActivity(), true);
        AppUtils.hideLoading(getActivity());
        showAlerts(alerts);
    }

    void onAlertDeleted(Object response) {
        AppUtils.hideLoading(getActivity());
        // Loading is hidden before the isAdded check, so it is cleared even when the method returns
        // early.
        if ( !isAdded() ) return;
        if ( response instanceof IllegalAccessException ) {
            AppUtils.showLoginDialog(getActivity(), true);
            return;
        }
        AppUtils.showMessage(getView(), "Alerta eliminada");
        updateState(true);
    }

    public void showAlerts(List<GameEntry> recentAlerts) {
        if(!isAdded()) {
            return;
        }

        shimmerView.stopShimmer();
        shimmerView.setVisibility(View.GONE);

        // The size is read before clearing so the removal notice covers every old row, e.g. 3 old
        // rows give a removal of positions 0 to 2.
        int count = adapter.getAlerts().size();

        adapter.getAlerts().clear();
        adapter.notifyItemRangeRemoved(0, count);

        // Null arrives here when the response was not a List, so failed loads and empty results
        // share the empty state.
        if(recentAlerts == null || recentAlerts.isEmpty()) {
            emptyStateView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        } else {
            emptyStateView.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            for (GameEntry alert : recentAlerts) {
                adapter.getAlerts().add(alert);
                // Each alert goes at the current end, so two alerts are announced at positions 0
                // and then 1.
                adapter.notifyItemInserted(adapter.getAlerts().size() - 1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void deleteAlert(final int alertId)
    {
        AppUtils.showLoading(getActivity());
        // The loading indicator is hidden by onAlertDeleted once the removal result is back.
        requestDeleteAlert(alertId);
    }

    public void requestDeleteAlert(final int alertId)
    {
        onAlertDeleted((Object)GameDao.removeAlert(AppSettings.getUsername(), AppSettings.getPassword(), alertId));
    }

    void setupList() {
        layoutManager= new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter and its list survive a rebuilt view, which is what lets the else branch
        // below redraw them.
        if(adapter == null) {
            adapter = new GameAlertsAdapter((DashboardActivity) getActivity(), this, new ArrayList<>());
        }
        recyclerView.setAdapter(adapter);

        if(!loaded) {
            loaded = true;
            loadAlerts();
        } else {
            // A copy is passed because showAlerts clears the adapter's list before adding; passing
            // that same list would leave it empty.
            showAlerts(new ArrayList<>(adapter.getAlerts()));
        }
    }
}
