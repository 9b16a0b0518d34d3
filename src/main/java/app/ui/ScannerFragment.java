/*
 * Hosts a camera-based code scanner on top of BarcodeScannerDialog and binds its widgets once the
 * parent's view exists. After the scanner view, help text, flash button and autofocus button are
 * looked up, setupControls runs.
 */
package app.ui;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;


/**
 * Fragmento que muestra un escaner de contenido (codigo de barras, QR , etc)
 * capturado por la camara.
 */
public final class ScannerFragment extends BarcodeScannerDialog implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes only from the parent; if it is null, internalFindViewById returns null
        // for every id.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references so a destroyed hierarchy is not kept by this fragment.
        rootView = null;
        scannerView = null;
        helpText = null;
        flashButton = null;
        autoFocusButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged now that rootView is set.
        injector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : rootView.<T>findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews v) {
        scannerView = v.internalFindViewById(R.id.scanner);
        helpText = v.internalFindViewById(R.id.scanner_help);
        flashButton = v.internalFindViewById(R.id.scanner_btn_flash);
        autoFocusButton = v.internalFindViewById(R.id.scanner_btn_autofocus);
        // Sets up the controls only after all four widgets are looked up; any that are missing
        // from the layout stay null.
        setupControls();
    }

}
