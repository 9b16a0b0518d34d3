/*
 * Builds a vertical list of a game's stores, or shows an empty view when the game has none.
 * newInstance packs the game into the arguments of a JuegoDetalleTiendasFragment. That subclass
 * sets juego, recyclerView and emptyView and then calls populateList.
 */
package app.ui;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirobex.app.DashboardActivity;

import model.GameDetail;

import util.AppSettings;

import adapters.StoreListAdapter;

public class JuegosListFragment extends Fragment {

    GameDetail juego;
    RecyclerView recyclerView;
    View emptyView;
    private LinearLayoutManager layoutManager;


    StoreListAdapter adapter;

    /**
     * Pre-draw callback that makes the list visible; returning true lets the pending draw go
     * ahead.
     */
    private boolean showList() {
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Returns the JuegoDetalleTiendasFragment subclass, which reads "juego" back in onCreate; a
     * retained instance keeps juego across configuration changes.
     */
    public static JuegosListFragment newInstance(GameDetail detail) {
        JuegoDetalleTiendasFragment f = new JuegoDetalleTiendasFragment();
        Bundle args = new Bundle();
        args.putSerializable("juego", detail);
        f.setArguments(args);
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
        void populateList() {
        // Skips when the fragment is not attached, since getActivity would be null.
        if (!isAdded()) return;
        // A null game, a null store list or a list of size 0 all show emptyView instead, so
        // emptyView must already be bound.
        if (juego == null || juego.stores==null || juego.stores.size() <= 0){
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The host activity must be a DashboardActivity, or this cast throws.
        adapter = new StoreListAdapter((DashboardActivity) getActivity(), juego);
        // Wraps the store adapter so that rows fade in as they appear.
        recyclerView.setAdapter(new AlphaInAnimationAdapter(adapter));

        recyclerView.getViewTreeObserver().addOnPreDrawListener(this::showList);
        AppSettings.areAnimationsEnabled();
    }

}
