/*
 * Subclass of StoreDetailFragment that restores the store from saved state, supplies a fallback
 * layout and fills the inherited view fields before binding the store. onCreate passes notifier to
 * c_2.c, calls c_2.b with this fragment and restores the store, then runs super.onCreate and
 * passes the earlier return value back. onViewCreated hands this fragment to notifier.a, and r
 * assigns the five view fields and then calls bindStore. onSaveInstanceState writes store under
 * the key tienda, which restoreState reads back.
 */
package app.ui;

import model.ShippingInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mirobex.app.R;

import qd.a_2;
import qd.b_2;
import qd.c_2;

public final class StoreDetailFragment2 extends StoreDetailFragment implements a_2, b_2 {
    private final c_2 notifier = new c_2();
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The return value is kept so it can be passed back once super.onCreate has finished.
        c_2 previousNotifier = c_2.c(notifier);
        registerListener();
        // store is set from saved state before super.onCreate runs.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.c(previousNotifier);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates tiendas_detalle when the superclass creates no view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.tiendas_detalle, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference tied to the destroyed view; store is kept.
        contentView = null;
        rootView = null;
        viewPager = null;
        headerImage = null;
        visitButton = null;
        tabLayout = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds store under tienda to the same bundle that restoreState reads on re-creation.
        outState.putSerializable("tienda", store);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notifier.a(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T h(int id) {
        // Returns null when no view exists, before onCreateView and after onDestroyView.
        if (contentView == null) {
            return null;
        }

        return (T) contentView.findViewById(id);

    }

    @Override
    public void r(a_2 viewFinder) {
        rootView = viewFinder.h(R.id.detalle_container);
        viewPager = viewFinder.h(R.id.detalleTienda_pager);
        headerImage = viewFinder.h(R.id.detalleTienda_icon_big);
        visitButton = viewFinder.h(R.id.detalleTienda_boton);
        tabLayout = viewFinder.h(R.id.sliding_tabs);
        // bindStore runs only after all five view fields are assigned.
        bindStore();
    }

    private void restoreState(@Nullable Bundle savedInstanceState) {
        // On a first creation there is no bundle, and store keeps its current value.
        if (savedInstanceState == null) {
            return;
        }
        store = (ShippingInfo) savedInstanceState.getSerializable("tienda");
    }

    private void registerListener() {
       c_2.b(this);
    }
}
