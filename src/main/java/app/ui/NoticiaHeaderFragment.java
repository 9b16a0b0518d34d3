/*
 * Shows the cover of one news item inside a view that comes entirely from NewsSlideFragment. The
 * item and the full-screen flag are saved in onSaveInstanceState and read back in onCreate. Once
 * the view is created, it looks up the toolbar, container, title, body and image views, then calls
 * bindNews.
 */
package app.ui;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import model.NewsItem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;


/**
 * Fragmento que utilizamos para mostrar la portada de una noticia
 */
public final class NoticiaHeaderFragment extends NewsSlideFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Restores news and fullScreen before the parent's onCreate runs.
        restoreArguments(savedInstanceState);
    }

    /**
     * Despite its parameter name, it reads the saved-state bundle using the keys written in
     * onSaveInstanceState; on a first creation it is null and the fields keep their values.
     */
    private void restoreArguments(Bundle fragmentArguments) {
        if(fragmentArguments == null) {
            return;
        }
        news = (NewsItem) fragmentArguments.getSerializable("noticia");
        fullScreen = fragmentArguments.getBoolean("fullSize");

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
        // There is no fallback layout here; if the parent returns null, every lookup in
        // onViewChanged yields null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references so a destroyed hierarchy is not kept by this fragment.
        rootView = null;
        toolbar = null;
        container = null;
        titleView = null;
        bodyView = null;
        imageView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in restoreArguments: "noticia" and "fullSize".
        outState.putSerializable("noticia", news);
        outState.putBoolean("fullSize", fullScreen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : rootView.<T>findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews v) {
        toolbar = v.internalFindViewById(R.id.mirobex_toolbar);
        container = v.internalFindViewById(R.id.noticia_slide);
        titleView = v.internalFindViewById(R.id.noticia_portada_titular);
        bodyView = v.internalFindViewById(R.id.noticia_portada_texto);
        imageView = v.internalFindViewById(R.id.noticia_portada);
        // Binds the item's data only after all the views have been looked up.
        bindNews();
    }
}
