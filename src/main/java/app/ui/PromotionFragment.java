/*
 * Adds AndroidAnnotations view binding and state saving to PromotionDialogFragment. onCreate
 * registers this fragment with its own notifier and, when a saved state exists, restores the
 * promotion and position before the superclass runs. onSaveInstanceState stores both under
 * "promocion" and "position". When onCreateView yields a view, onViewCreated fires onViewChanged,
 * which rebinds the dialog fields to that view and calls populate again.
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


import model.StoreLink;

public final class PromotionFragment extends PromotionDialogFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier _injector = new OnViewChangedNotifier();

    private void injectDependencies(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Saved values replace the promotion and position that newInstance put in fields; with no
        // saved state those fields are left alone.
        restoreArguments(savedInstanceState);
    }

    private void restoreArguments(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        promotion   = (StoreLink) bundle.getSerializable("promocion");
        // getInt yields 0 if the key is missing.
        position    = bundle.getInt("position");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Make this fragment's injector current while creating, then restore the previous one
        final OnViewChangedNotifier injector = OnViewChangedNotifier.replaceNotifier(_injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the previous notifier so fragments created afterwards do not register with
        // this one.
        OnViewChangedNotifier.replaceNotifier(injector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass returns null in compact mode, leaving rootView null so every lookup
        // through internalFindViewById returns null.
        rootView = super.onCreateView(inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View fields are cleared only after super.onDestroyView has run.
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
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("promocion", promotion);
        // Pairs with restoreArguments, which reads both keys back in onCreate.
        outState.putInt("position", position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment framework calls this only for a non-null view, so onViewChanged does not
        // run in compact mode.
        _injector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return rootView == null ? null : rootView.findViewById(resId);
    }

    @Override
    public void onViewChanged(final HasViews finder) {
        container = finder.internalFindViewById(R.id.promocion_container);
        titleView = finder.internalFindViewById(R.id.promocion_titulo);
        bigImageView = finder.internalFindViewById(R.id.promocion_big_image);
        textView = finder.internalFindViewById(R.id.bloque_texto_text);
        dateText = finder.internalFindViewById(R.id.bloque_fecha_text);
        dateLabel = finder.internalFindViewById(R.id.bloque_fecha_label);
        dateBlock = finder.internalFindViewById(R.id.bloque_fecha);
        codeText = finder.internalFindViewById(R.id.bloque_codigo_text);
        codeBlock = finder.internalFindViewById(R.id.bloque_codigo);
        codeLabel = finder.internalFindViewById(R.id.bloque_codigo_label);
        copyCodeButton = finder.internalFindViewById(R.id.promocion_codigo_boton);
        actionButton = finder.internalFindViewById(R.id.promocion_boton);
        // The fields set here replace those bound in onCreateDialog, so populate fills this view's
        // widgets.
        populate();
    }

}
