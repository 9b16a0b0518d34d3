/*
 * Shows store links in a two-column staggered grid that fills once per adapter. setupRecycler
 * attaches the layout manager and an adapter created on the first call. When the adapter has no
 * items, it shows the loading indicator and calls fetchPromociones, which gets the links from
 * GameDao and passes them to loadPromociones. The enter transition is postponed in onViewCreated
 * until the view's first draw.
 */
package com.mirobex.fragments;

import model.StoreLink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ui.PromotionsFragment;

import api.GameDao;

import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import util.AppUtils;

import java.util.List;

public class PromocionesGridFragment extends Fragment {

    RecyclerView recyclerView;
    PromotionsFragment.PromotionAdapter adapter;

    private void onDrawFinished() {
        startPostponedEnterTransition();
    }

    public static PromocionesGridFragment newInstance() {
        // Returns the subclass that finds the views and calls setupRecycler; retained so the
        // adapter and its items survive configuration changes.
        PromocionesGridFragment fragment = new PromocionesHostFragment();
        fragment.setArguments(new Bundle());
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hold keeps this grid in place while the next screen enters over it, and the elevation
        // scale plays when returning.
        setExitTransition(new com.google.android.material.transition.Hold());
        setReenterTransition(new com.google.android.material.transition.MaterialElevationScale(true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.promociones_grid, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Released in onDrawFinished, so the transition starts once the grid has laid out.
        postponeEnterTransition();
        // The listener is added each time a view is created and fires once, before its first draw.
        androidx.core.view.OneShotPreDrawListener.add(view, PromocionesGridFragment.this::onDrawFinished);

    }

    /**
     * Items are appended one at a time, each announced as an insert at the end. A second load
     * that finds items already present adds nothing.
     */
    void loadPromociones(List<StoreLink> items) {
        // Drops results that arrive after the fragment has been detached.
        if (!isAdded()) {
            return;
        }
        // Hidden before the empty check so a repeated load still clears the indicator.
        AppUtils.hideLoading(getActivity());
        if (!adapter.items.isEmpty()) return;
        for (StoreLink m : items) {
            adapter.items.add(m);
            // Announces the position just filled, e.g. loading three links into an empty adapter
            // inserts at 0, 1 and 2.
            adapter.notifyItemInserted(adapter.items.size()-1);
        }
    }

    public void fetchPromociones()  {
        List<StoreLink> aux = GameDao.getPromotions(getActivity());
        loadPromociones(aux);
    }

    public void setupRecycler() {
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(gridLayoutManager);
        // Kept across recreated views, so returning with items already loaded skips the fetch
        // below.
        if (adapter == null) {
            adapter = new PromotionsFragment.PromotionAdapter((DashboardActivity)getActivity());
        }
        recyclerView.setAdapter(adapter);
        if (adapter.items == null || adapter.items.isEmpty()) {
            AppUtils.showLoading(getActivity());
            fetchPromociones();
        }
    }
}
