package app.ui;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import model.ShippingInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mirobex.app.R;


public final class StoreInfoFragment extends StoreInfoBaseFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value OnViewChangedNotifier.replaceNotifier returns is passed back after super.onCreate. This keeps this fragment's
        // notifier in place only while registration and argument loading run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);

        registerListener();
        // The store is taken from the arguments before super.onCreate. It is left unchanged when
        // there are no arguments or they lack "tienda".
        loadStoreFromArguments();

        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // Falls back to inflating tiendas_detalle_info when the parent returns no view.
            contentView = inflater.inflate(R.layout.tiendas_detalle_info,
                    container, false);
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;

        // The fragment can outlive its view, so every view reference is cleared. r assigns them
        // again for the next view.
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
        notifier.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView == null) {
            return null;
        }

        return (T) contentView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        countryLabel = viewFinder.internalFindViewById(R.id.tienda_detalle_pais_label);
        flagIcon = viewFinder.internalFindViewById(R.id.detalleTienda_paisIcon);
        countryText = viewFinder.internalFindViewById(R.id.detalleTienda_paisText);

        paymentText = viewFinder.internalFindViewById(R.id.detalleTienda_pagoText);
        paymentLabel = viewFinder.internalFindViewById(R.id.detalleTienda_pagoText_label);

        versionText = viewFinder.internalFindViewById(R.id.detalleTienda_version);
        versionLabel = viewFinder.internalFindViewById(R.id.detalleTienda_version_label);

        // Binding runs last because it needs every view field assigned and a non-null store.
        bindStoreData();
    }

    private void registerListener() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @SuppressWarnings("deprecation")
    private void loadStoreFromArguments() {
        final Bundle bundle = B();

        if (bundle != null && bundle.containsKey("tienda")) {
            store = (ShippingInfo) bundle.getSerializable("tienda");
        }
    }

}
