package com.mirobex.fragments;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import model.StoreLink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

import java.util.List;


/**
 * Promotions grid whose RecyclerView is looked up in r(). Loads and fetches go through the pd
 * helpers.
 */
public final class PromocionesHostFragment extends PromocionesGridFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The injector returned here is put back after super.onCreate. The swap therefore covers
        // only this call.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
        injectAndRestore(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    private void injectAndRestore(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the news host, there is no fallback inflate. rootView is whatever the base class
        // returns.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The adapter is not cleared, so loaded items survive view recreation.
        recyclerView = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.notifyViewChanged(PromocionesHostFragment.this);
    }

    @Override
    void loadPromociones(final List<StoreLink> items) {
        // The base load runs inside the callback. It returns early when l0() is false.
        UiThreadExecutor.runTask("", () -> {
            PromocionesHostFragment.super.loadPromociones(items);
        }, 0L);
    }

    @Override
    public void fetchPromociones() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // An error in the fetch is passed to the default uncaught exception handler
                    // rather than dropped.
                    PromocionesHostFragment.super.fetchPromociones();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // rootView must be set for this lookup. setupRecycler needs recyclerView bound.
        recyclerView = viewFinder.internalFindViewById(R.id.promociones_grid);
        setupRecycler();
    }
}
