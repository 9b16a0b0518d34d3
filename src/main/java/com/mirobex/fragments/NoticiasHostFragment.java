/*
 * Subclass that NoticiasFragment.newInstance returns; it finds the views, saves and restores
 * state, and moves work onto tasks. onCreate installs its own c_2 for the length of the superclass
 * call and restores currentPage and fullSize. onViewCreated hands the fragment to that c_2, and r
 * assigns the view fields through h before calling setupPager. fetchNoticias and loadNoticias wrap
 * the superclass versions in tasks given to pd.a_2 and pd.b_2.
 */
package com.mirobex.fragments;

import model.NewsItem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

import java.util.List;

import qd.c_2;

public final class NoticiasHostFragment extends NoticiasFragment implements qd.a_2, qd.b_2 {

    private final c_2 injector = new c_2();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // c_2.c returns the value it replaces, which is put back after super.onCreate, so injector
        // is in place only during this call.
        c_2 previous = c_2.c(injector);
        injectAndRestore(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.c(previous);
    }

    private void injectAndRestore(Bundle savedInstanceState) {
        c_2.b(this);
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Keys match onSaveInstanceState below. fullSize needs restoring because newInstance sets
        // it only on the field.
        currentPage = savedInstanceState.getInt("currentPage");
        fullSize = savedInstanceState.getBoolean("fullsize");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Falls back to inflating noticias_pager when the superclass supplies no view.
            rootView = inflater.inflate(R.layout.noticias_pager, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Cleared so the viewPager check in loadNoticias drops results that arrive after the view
        // is gone.
        viewPager = null;
        pagerContainer = null;
        shimmerLayout = null;
        indicatorView = null;
    }

    @Override
    public <T extends View> T h(int id) {
        // Returns null before onCreateView or after onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPage", currentPage);
        outState.putBoolean("fullsize", fullSize);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.a(NoticiasHostFragment.this);
    }

    @Override
    public void r(qd.a_2 viewFinder) {
        viewPager = viewFinder.h(R.id.noticias_pager);
        pagerContainer = viewFinder.h(R.id.noticias_pager_container);
        shimmerLayout = viewFinder.h(R.id.noticias_shimmer);
        indicatorView = viewFinder.h(R.id.indicator_view);
        setupPager();
    }

    @Override
    void loadNoticias(final List<NewsItem> aux) {
        pd.b_2.d("", () -> {
            NoticiasHostFragment.super.loadNoticias(aux);
        }, 0L);
    }

    @Override
    void fetchNoticias() {
        pd.a_2.f(new pd.a_2.b_2("", 0L, "") {
            @Override
            public void g() {
                try {
                    NoticiasHostFragment.super.fetchNoticias();
                } catch (Throwable t) {
                    // A failure in the fetch is handed to the default uncaught exception handler
                    // instead of ending inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }
}
