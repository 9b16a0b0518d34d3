/*
 * Inflates the about_fragment layout and then finds its about_content frame through the
 * OnViewChangedNotifier callback. onCreate registers this fragment as a listener on its own
 * notifier. onViewCreated fires that notifier, which runs onViewChanged. onViewChanged looks up
 * the frame with internalFindViewById, stores it in the inherited container field and calls
 * addShareBar. onDestroyView drops both the view and the container reference, so lookups return
 * null until a new view is created.
 */
package app.ui;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirobex.app.R;


public final class AboutFragment extends SupportFragment implements HasViews, OnViewChangedListener {
    private View aboutView;

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private void injectMembers(final Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just swapped to this
        // fragment's own injector, so the later notifyViewChanged call reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Makes this fragment's injector current only for injection and super.onCreate(), then puts back
        // the previous one.
        final OnViewChangedNotifier injectorParent = OnViewChangedNotifier.replaceNotifier(injector);

        injectMembers(savedInstanceState);
        super.onCreate(savedInstanceState);

        OnViewChangedNotifier.replaceNotifier(injectorParent);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        aboutView = super.onCreateView(inflater, container, savedInstanceState);
        if (aboutView == null) {
            // Inflated only when the superclass supplies no view; attachToRoot is false because
            // the fragment framework adds the returned view to the container itself.
            aboutView = inflater.inflate(R.layout.about_fragment, container, false);
        }

        return aboutView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        aboutView = null;
        // Clears the reference that onViewChanged set, so the inherited container does not point
        // into a destroyed view hierarchy.
        this.container = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after the view exists, so internalFindViewById inside onViewChanged can
        // resolve about_content.
        injector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Returns null before the view is created and after onDestroyView() clears it.
        return aboutView == null ? null : aboutView.findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews view) {
        container = (FrameLayout) view.internalFindViewById(R.id.about_content);
        addShareBar();
    }
}
