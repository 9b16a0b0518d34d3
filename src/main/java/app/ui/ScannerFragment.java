package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

import binding.FragmentInjector;
import binding.Injectable;
import binding.ViewFinder;

/**
 * Fragmento que muestra un escaner de contenido (codigo de barras, QR , etc)
 * capturado por la camara.
 */
public final class ScannerFragment extends BarcodeScannerDialog implements ViewFinder, Injectable {
    private View rootView;
    private final FragmentInjector injector = new FragmentInjector();

    /**
     * Runs while this fragment's own injector is the current one, because onCreate calls it
     * between the two swaps.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        FragmentInjector.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's injector current for the dependency injection and the superclass
        // onCreate. The previous injector is put back afterwards, so an enclosing injector is
        // active again once creation finishes.
        FragmentInjector previousInjector = FragmentInjector.swap(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        FragmentInjector.swap(previousInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view hierarchy is gone after onDestroyView, so every view reference is dropped and
        // findView returns null until the next onCreateView.
        rootView = null;
        scannerView = null;
        helpText = null;
        flashButton = null;
        autoFocusButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored rootView, so findView can resolve ids during binding.
        injector.bind(this);
    }

    @Override
    public <T extends View> T findView(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return rootView == null ? null : rootView.<T>findViewById(id);
    }

    @Override
    public void bindViews(ViewFinder v) {
        scannerView = v.findView(R.id.scanner);
        helpText = v.findView(R.id.scanner_help);
        flashButton = v.findView(R.id.scanner_btn_flash);
        autoFocusButton = v.findView(R.id.scanner_btn_autofocus);
        // Runs only after all four views are assigned, since the controls it sets up depend on
        // them.
        setupControls();
    }

}
