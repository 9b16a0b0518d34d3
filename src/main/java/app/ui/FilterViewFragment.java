package app.ui;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mirobex.app.R;


public final class FilterViewFragment extends FilterDialogFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same pattern as the other fragments: the value OnViewChangedNotifier.replaceNotifier returns is restored after
        // super.onCreate, so init runs with this fragment's notifier in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is inflated here when super returns null. In that case contentView stays null
        // and h returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;

        // The dialog view outlives nothing here, so its widgets are dropped. onCreateDialog looks
        // them up again.
        sortSpinner = null;
        priceSpinner = null;
        platformSpinner = null;
        allPlatformsSwitch = null;
        platformLabel = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notifier.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView == null) {
            return null;
        }

        return (T) contentView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // r only assigns the widget fields. Their adapters and listeners are set in setupViews on
        // resume.
        sortSpinner = viewFinder.internalFindViewById(R.id.filtroOrden);
        priceSpinner = viewFinder.internalFindViewById(R.id.filtroPrecio);
        platformSpinner = viewFinder.internalFindViewById(R.id.filtroPlataforma);
        allPlatformsSwitch = viewFinder.internalFindViewById(R.id.filtroTodasPlataformas);
        platformLabel =  viewFinder.internalFindViewById(R.id.filtroPlataformaTxt);

    }

    private void init(@Nullable Bundle savedInstanceState) {
       OnViewChangedNotifier.registerOnViewChangedListener(this);
    }
}
