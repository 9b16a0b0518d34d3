/*
 * Sets up GameLanguagesFragment around creation and view binding. onCreate encloses super.onCreate
 * with qd.c_2 calls and restores game from the "juego" argument first. onCreateView inflates the
 * languages layout when the superclass supplies no view, and h looks up views in it. r assigns the
 * list and empty view, wires the rating button to notifyParent and then calls showLanguages.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

import model.GameDetail;

public final class GameLanguagesInjectedFragment extends GameLanguagesFragment implements qd.a_2, qd.b_2 {

    private final qd.c_2 injector = new qd.c_2();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        qd.c_2 previous = qd.c_2.c(injector);
        injectMembers(savedInstanceState);
        super.onCreate(savedInstanceState);
        qd.c_2.c(previous);
    }

    private void injectMembers(Bundle savedInstanceState) {
        qd.c_2.b(this);
        loadGameArgument();
    }

    private void loadGameArgument() {
        Bundle args = getArguments();
        // Runs before super.onCreate; without the "juego" key, game keeps its current value.
        if (args != null && args.containsKey("juego")) {
            this.game = (GameDetail) args.getSerializable("juego");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // GameLanguagesFragment does not override onCreateView, so when super returns null the
        // languages layout is inflated here and kept for h.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.juego_detalle_idiomas_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        this.languageList = null;
        this.emptyView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.a(this);
    }

    @Override
    public <T extends View> T h(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void r(qd.a_2 hasViews) {
        this.languageList = hasViews.h(R.id.detalle_idiomas_list);
        this.emptyView = hasViews.h(R.id.detalle_idiomas_no_info);
        View ratingBtn = hasViews.h(R.id.detalle_idiomas_no_info_btn);
        // A listener is attached only when the layout contains the button; tapping it reaches the
        // parent through notifyParent.
        if (ratingBtn != null) {
            ratingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyParent();
                }
            });
        }
        // Show the language list
        showLanguages();
    }
}
