package app.ui;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import model.GameDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirobex.app.R;


/**
 * Concrete game detail fragment. It reads the game from its arguments and inflates
 * juego_detalle_masinfo_fragment when the superclass gives no view. It binds once the finder has
 * resolved the two HTML fields.
 */
public final class GameDetailInfoFragment extends GameDetailFragment2 implements HasViews, OnViewChangedListener {

    // injector
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private View rootView = null;

    private void inject(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readGameArgument();
    }

    private void readGameArgument() {

        // Missing arguments or a missing "juego" key leave game null, and bindGame then does
        // nothing.
        Bundle args = B();
        if (args != null) {
            if (args.containsKey("juego")) {
                game = (GameDetail) args.getSerializable("juego");
            }
        }
    }

    @Override
    public void D0(Bundle savedInstanceState) {
        OnViewChangedNotifier prevInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // The game is read before super.D0 runs, between saving and restoring the previous
        // injector.
        inject(savedInstanceState);
        super.D0(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(prevInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // fall back to inflating the layout when the superclass provides no view
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.juego_detalle_masinfo_fragment, container, false);
        }
        return rootView;
    }

    /**
     * The view references are cleared with the view. bindGame must not run after this, because it
     * writes to descriptionView and editionView.
     */
    @Override
    public void K0() {
        super.K0();
        rootView = null;
        descriptionView = null;
        editionView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        injector.notifyViewChanged(this);
    }

    /**
     * Returns null before onCreateView has run and after K0 clears rootView.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {

        // Both fields must be set before bindGame, which uses them without lookup.
        descriptionView = (TextView) finder.internalFindViewById(R.id.detalle_masinfo_descripcion_field);
        editionView = (TextView) finder.internalFindViewById(R.id.detalle_masinfo_contenidoedicion_field);

        bindGame();
    }
}
