/*
 * Holds the view and store fields of a store info screen and binds a ShippingInfo into them.
 * newInstance builds the StoreInfoFragment subclass with the store in its arguments under tienda.
 * bindStoreData fills the views once they have been assigned and store is set.
 */
package app.ui;

import model.ShippingInfo;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import util.AppUtils;

public class StoreInfoBaseFragment extends Fragment {
    TextView countryLabel;
    ImageView flagIcon;
    TextView countryText;

    TextView paymentText;
    TextView paymentLabel;

    TextView versionText;
    TextView versionLabel;
    ShippingInfo store;

    /**
     * Get an instance of the fragment for the given store.
     * @param store store to show
     * @return the new fragment
     */
    public static StoreInfoBaseFragment newInstance(ShippingInfo store) {
        // Returns the subclass, which reads tienda from these arguments in its onCreate.
        final StoreInfoFragment fragment = new StoreInfoFragment();
        final Bundle args = new Bundle();
        args.putSerializable("tienda", store);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    void bindStoreData() {
        // Transition names include store.code, so each store's flag and country views get distinct
        // names; store and the views must be non-null here.
        ViewCompat.setTransitionName(flagIcon, "tienda_detalle_bandera_" + store.code);
        ViewCompat.setTransitionName(countryText, "tienda_detalle_pais_" + store.code);

        // Flag icon for the store's country
        flagIcon.setImageResource(AppUtils.getDrawableId(getActivity(), store.description));

        // store.logo, website and email go into the country, payment and version texts
        // respectively.
        countryText.setText(store.logo);
        paymentText.setText(store.website);
        versionText.setText(store.email);
    }
}
