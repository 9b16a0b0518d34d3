package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

import inject.FragmentInjector;
import inject.Injectable;
import inject.ViewFinder;

import model.StoreLink;

/**
 * Injected subclass that binds the promotion views from its own root view. It restores promotion
 * and position from saved state.
 */
public final class PromotionFragment extends PromotionDialogFragment implements ViewFinder, Injectable {
    private View rootView;
    private final FragmentInjector _injector = new FragmentInjector();

    private void injectDependencies(final Bundle savedInstanceState) {
        FragmentInjector.inject(this);
        restoreArguments(savedInstanceState);
    }

    /**
     * Without saved state, the fields set by newInstance are kept.
     */
    private void restoreArguments(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        promotion   = (StoreLink) bundle.getSerializable("promocion");
        // getInt yields 0 when the key is absent.
        position    = bundle.getInt("position");
    }

    @Override
    public void D0(final Bundle savedInstanceState) {
        // Make this fragment's injector current while creating, then restore the previous one
        final FragmentInjector injector = FragmentInjector.swap(_injector);
        injectDependencies(savedInstanceState);
        super.D0(savedInstanceState);
        FragmentInjector.swap(injector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no fallback inflate here. In compact mode the superclass returns null, and
        // rootView stays null.
        rootView = super.onCreateView(inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    public void K0() {
        super.K0();
        // View fields are cleared only after super.K0 has run.
        rootView = null;
        container = null;
        titleView = null;
        bigImageView = null;
        textView = null;
        dateText = null;
        dateLabel = null;
        dateBlock = null;
        codeText = null;
        codeBlock = null;
        codeLabel = null;
        copyCodeButton = null;
        actionButton = null;
    }

    @Override
    public void Z0(final Bundle outState) {
        super.Z0(outState);
        // This is the same key the superclass writes, plus position, which restoreArguments reads
        // back.
        outState.putSerializable("promocion", promotion);
        outState.putInt("position", position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _injector.attach(this);
    }

    @Override
    public <T extends View> T findView(int resId) {
        // This returns null when no view was created, or after K0.
        return rootView == null ? null : rootView.findViewById(resId);
    }

    @Override
    public void injectViews(final ViewFinder finder) {
        container = finder.findView(R.id.promocion_container);
        titleView = finder.findView(R.id.promocion_titulo);
        bigImageView = finder.findView(R.id.promocion_big_image);
        textView = finder.findView(R.id.bloque_texto_text);
        dateText = finder.findView(R.id.bloque_fecha_text);
        dateLabel = finder.findView(R.id.bloque_fecha_label);
        dateBlock = finder.findView(R.id.bloque_fecha);
        codeText = finder.findView(R.id.bloque_codigo_text);
        codeBlock = finder.findView(R.id.bloque_codigo);
        codeLabel = finder.findView(R.id.bloque_codigo_label);
        copyCodeButton = finder.findView(R.id.promocion_codigo_boton);
        actionButton = finder.findView(R.id.promocion_boton);
        // populate runs only once every field above has been assigned.
        populate();
    }

}
