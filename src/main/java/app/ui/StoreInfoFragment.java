/*
 * Concrete store info fragment. It loads the store from its arguments, falls back to inflating
 * tiendas_detalle_info, and once its view exists fills the seven inherited view fields and calls
 * bindStoreData. onCreate passes notifier to c_2.c, calls c_2.b with this fragment, reads the
 * store and runs super.onCreate, then passes the earlier return value back to c_2.c. onViewCreated
 * hands the fragment to notifier.a. onDestroyView clears the view fields, while store stays set.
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

public final class StoreInfoFragment extends StoreInfoBaseFragment implements a_2, b_2 {

    private final c_2 notifier = new c_2();

    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The earlier value is kept and passed back after super.onCreate, so the swap covers
        // registration, argument loading and the superclass call.
        c_2 previousNotifier = c_2.c(notifier);

        registerListener();
        loadStoreFromArguments();

        super.onCreate(savedInstanceState);
        c_2.c(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Used when the superclass returns no view; inflated without attaching, as the fragment
        // manager adds it to the container.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.tiendas_detalle_info,
                    container, false);
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and all seven view fields; store survives for the next view.
        contentView = null;

        countryLabel = null;
        flagIcon = null;
        countryText = null;
        paymentText = null;
        paymentLabel = null;
        versionText = null;
        versionLabel = null;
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
        countryLabel = viewFinder.h(R.id.tienda_detalle_pais_label);
        flagIcon = viewFinder.h(R.id.detalleTienda_paisIcon);
        countryText = viewFinder.h(R.id.detalleTienda_paisText);

        paymentText = viewFinder.h(R.id.detalleTienda_pagoText);
        paymentLabel = viewFinder.h(R.id.detalleTienda_pagoText_label);

        versionText = viewFinder.h(R.id.detalleTienda_version);
        versionLabel = viewFinder.h(R.id.detalleTienda_version_label);

        // Called last because it uses flagIcon, countryText, paymentText and versionText, assigned
        // just above.
        bindStoreData();
    }

    private void registerListener() {
        c_2.b(this);
    }

    @SuppressWarnings("deprecation")
    private void loadStoreFromArguments() {
        final Bundle bundle = getArguments();

        // Without arguments or without the tienda key, store keeps its current value.
        if (bundle != null && bundle.containsKey("tienda")) {
            store = (ShippingInfo) bundle.getSerializable("tienda");
        }
    }

}
