/*
 * Supplies the view and the data for the game detail screen. onCreate reads the GameDetail stored
 * under "juego" in the arguments into game, and onCreateView inflates the detail layout. r looks
 * up the two HTML TextViews through a finder and then calls bindGame. h resolves ids against
 * rootView, which onDestroyView clears along with the bound views.
 */
package app.ui;

import model.GameDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirobex.app.R;

import qd.a_2;

public final class GameDetailInfoFragment extends GameDetailFragment2 implements a_2, qd.b_2 {

    // injector
    private final qd.c_2 injector = new qd.c_2();

    /**
     * Null before onCreateView and after onDestroyView; h returns null in both states.
     */
    private View rootView = null;

    private void inject(Bundle savedInstanceState) {
        qd.c_2.b(this);
        readGameArgument();
    }

    /**
     * game stays unchanged when there are no arguments or no "juego" key; bindGame then does
     * nothing if game is still null.
     */
    private void readGameArgument() {

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("juego")) {
                game = (GameDetail) args.getSerializable("juego");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        qd.c_2 prevInjector = qd.c_2.c(injector);
        // The game is read before super.onCreate runs, between saving and restoring the previous
        // injector.
        inject(savedInstanceState);
        super.onCreate(savedInstanceState);
        qd.c_2.c(prevInjector);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        descriptionView = null;
        editionView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        injector.a(this);
    }

    @Override
    public <T extends View> T h(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void r(a_2 finder) {

        // Both fields are assigned before bindGame, which writes into them without any lookup of
        // its own.
        descriptionView = (TextView) finder.h(R.id.detalle_masinfo_descripcion_field);
        editionView = (TextView) finder.h(R.id.detalle_masinfo_contenidoedicion_field);

        bindGame();
    }
}
