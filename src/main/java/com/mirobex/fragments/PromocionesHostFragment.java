/*
 * Subclass that PromocionesGridFragment.newInstance returns; it supplies view lookup through h,
 * and r assigns the grid and calls setupRecycler. onCreate installs its own c_2 only for the
 * length of the superclass call. fetchPromociones and loadPromociones wrap the superclass versions
 * in tasks given to pd.a_2 and pd.b_2.
 */
package com.mirobex.fragments;

import model.StoreLink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

import java.util.List;

import qd.c_2;

public final class PromocionesHostFragment extends PromocionesGridFragment implements qd.a_2, qd.b_2 {

    private final c_2 injector = new c_2();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The replaced value is put back after super.onCreate, so injector is in place only during
        // that call.
        c_2 previous = c_2.c(injector);
        injectAndRestore(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.c(previous);
    }

    private void injectAndRestore(Bundle savedInstanceState) {
        c_2.b(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // No fallback inflation here, since the superclass always inflates promociones_grid.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Cleared with the view so h returns null afterwards.
        recyclerView = null;
    }

    @Override
    public <T extends View> T h(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.a(PromocionesHostFragment.this);
    }

    @Override
    void loadPromociones(final List<StoreLink> items) {
        pd.b_2.d("", () -> {
            PromocionesHostFragment.super.loadPromociones(items);
        }, 0L);
    }

    @Override
    public void fetchPromociones() {
        pd.a_2.f(new pd.a_2.b_2("", 0L, "") {
            @Override
            public void g() {
                try {
                    PromocionesHostFragment.super.fetchPromociones();
                } catch (Throwable t) {
                    // Failures in the fetch go to the default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void r(qd.a_2 viewFinder) {
        // setupRecycler dereferences the grid, so this id must exist in the inflated layout.
        recyclerView = viewFinder.h(R.id.promociones_grid);
        setupRecycler();
    }
}
