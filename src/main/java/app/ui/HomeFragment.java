/*
 * Completes the home screen from HomeFragment2 through AndroidAnnotations. onCreate registers this
 * fragment with its own notifier, onCreateView falls back to the home layout, and onViewCreated
 * fires onViewChanged. That callback fills the superclass view fields, attaches the three
 * container click handlers that call openOfertas, openPromociones and openNoticias, and ends with
 * initializeFragments. onDestroyView clears those fields again so the fragment does not keep
 * references to the old view tree.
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


public final class HomeFragment extends HomeFragment2 implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier _injector = new OnViewChangedNotifier();

    private void injectDependencies(final Bundle savedInstanceState) {
        // Only listener registration is needed here; this screen reads no arguments or saved
        // state.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Make this fragment's injector current while creating, then restore the previous one
        final OnViewChangedNotifier injector = OnViewChangedNotifier.replaceNotifier(_injector);
        // Dependencies are injected before super.onCreate runs, so the superclass creation code already
        // sees them.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the previous notifier so fragments created later do not register with this
        // one.
        OnViewChangedNotifier.replaceNotifier(injector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater,container,savedInstanceState);

        if (rootView == null) {
            // Used only when the superclass gives no view; the result is kept in rootView for
            // internalFindViewById.
            rootView = inflater.inflate(R.layout.home, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the superclass call; a new onCreateView followed by onViewChanged sets
        // them again.
        rootView = null;
        contentContainer = null;
        firstButton = null;
        secondButton = null;
        thirdButton = null;
        headerText1 = null;
        headerText2 = null;
        headerText3 = null;
        sectionTitle1 = null;
        sectionTitle2 = null;
        sectionContainer1 = null;
        sectionContainer2 = null;
        menuIconFirst = null;
        menuIconSecond = null;
        platformToggleGroup = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged below, once rootView holds the inflated tree.
        _injector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        // Null before onCreateView or after onDestroyView, hence the null checks on the click
        // targets.
        return rootView == null ? null : rootView.findViewById(resId);
    }

    @Override
    public void onViewChanged(final HasViews finder) {
        // The looked-up views go into superclass fields; an id absent from the layout leaves its
        // field null.
        contentContainer = finder.internalFindViewById(R.id.home_content);
        firstButton = finder.internalFindViewById(R.id.vertwitter_btn);
        secondButton = finder.internalFindViewById(R.id.vertelegram_btn);
        thirdButton = finder.internalFindViewById(R.id.verwhatsapp_btn);
        headerText1 = finder.internalFindViewById(R.id.texto_home_twitter);
        headerText2 = finder.internalFindViewById(R.id.texto_home_promociones);
        headerText3 = finder.internalFindViewById(R.id.texto_home_noticias);
        sectionTitle1 = finder.internalFindViewById(R.id.texto_home_listado);
        sectionTitle2 = finder.internalFindViewById(R.id.texto_home2_listado);
        sectionContainer1 = finder.internalFindViewById(R.id.juegos_destacados_fragment);
        sectionContainer2 = finder.internalFindViewById(R.id.juegos_destacados_fragment2);
        menuIconFirst = finder.internalFindViewById(R.id.expand_menu1);
        menuIconSecond = finder.internalFindViewById(R.id.expand_menu2);
        platformToggleGroup = finder.internalFindViewById(R.id.toggleChannelButton);
        // The three containers need only click handlers, so they stay local.
        View btn1 = finder.internalFindViewById(R.id.container_ofertas);
        View btn2 = finder.internalFindViewById(R.id.container_promociones);
        View btn3 = finder.internalFindViewById(R.id.container_noticias);
        if(btn1 != null) {
            btn1.setOnClickListener(new android.view.View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     HomeFragment.this.openOfertas();
                 }
            });
        }
        if(btn2 != null) {
            btn2.setOnClickListener(new android.view.View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     HomeFragment.this.openPromociones();
                 }
            });
        }
        if(btn3 != null) {
            btn3.setOnClickListener(new android.view.View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     HomeFragment.this.openNoticias();
                 }
            });
        }
        // Runs last, after all view fields and handlers are set.
        initializeFragments();
    }

}
