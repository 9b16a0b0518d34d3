package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirobex.app.R;

import binding.FragmentInjector;
import binding.Injectable;
import binding.ViewFinder;

public final class AboutFragment extends SupportFragment implements ViewFinder, Injectable {
    private View aboutView;

    private final FragmentInjector injector = new FragmentInjector();

    private void injectMembers(final Bundle savedInstanceState) {
        FragmentInjector.inject(this);
    }

    @Override
    public void D0(final Bundle savedInstanceState) {
        // Makes this fragment's injector current only for injection and super.D0(), then puts back
        // the previous one.
        final FragmentInjector injectorParent = FragmentInjector.setCurrent(injector);

        injectMembers(savedInstanceState);
        super.D0(savedInstanceState);

        FragmentInjector.setCurrent(injectorParent);
    }

    @Override
    public View H0(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The superclass's view takes priority, and about_fragment is inflated only when it
        // returns null.
        aboutView = super.H0(inflater, container, savedInstanceState);
        if (aboutView == null) {
            aboutView = inflater.inflate(R.layout.about_fragment, container, false);
        }

        return aboutView;
    }

    @Override
    public void K0() {
        super.K0();
        aboutView = null;
        this.container = null;
    }

    @Override
    public void c1(final View view, final Bundle savedInstanceState) {
        super.c1(view, savedInstanceState);
        injector.notifyViewsBound(this);
    }

    @Override
    public <T extends View> T findViewById(final int id) {
        // Returns null before the view is created and after K0() clears it.
        return aboutView == null ? null : aboutView.findViewById(id);
    }

    @Override
    public void bindViews(final ViewFinder view) {
        // container is assigned before addShareBar() runs.
        container = (FrameLayout) view.findViewById(R.id.about_content);
        addShareBar();
    }
}
