/*
 * Subclass that FilterDialogFragment.newInstance returns. It keeps the root view from
 * onCreateView, answers view lookups through h and fills the inherited widget fields in r.
 * onCreate passes notifier to c_2.c, runs init and super.onCreate, then passes the earlier return
 * value back to c_2.c. onViewCreated hands this fragment to notifier.a.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mirobex.app.R;

import qd.a_2;
import qd.b_2;
import qd.c_2;

public final class FilterViewFragment extends FilterDialogFragment implements a_2, b_2 {

    private final c_2 notifier = new c_2();

    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back after super.onCreate, so the swap covers only
        // init and the superclass call.
        c_2 previousNotifier = c_2.c(notifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.c(previousNotifier);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and every widget reference once the view is destroyed.
        contentView = null;

        sortSpinner = null;
        priceSpinner = null;
        platformSpinner = null;
        allPlatformsSwitch = null;
        platformLabel = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        notifier.a(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T h(int id) {
        // Returns null after onDestroyView has cleared contentView, or when onCreateView produced
        // no view.
        if (contentView == null) {
            return null;
        }

        return (T) contentView.findViewById(id);
    }

    @Override
    public void r(a_2 viewFinder) {
        // Replaces the references onCreateDialog assigned with ones from the given finder's
        // lookups.
        sortSpinner = viewFinder.h(R.id.filtroOrden);
        priceSpinner = viewFinder.h(R.id.filtroPrecio);
        platformSpinner = viewFinder.h(R.id.filtroPlataforma);
        allPlatformsSwitch = viewFinder.h(R.id.filtroTodasPlataformas);
        platformLabel =  viewFinder.h(R.id.filtroPlataformaTxt);

    }

    private void init(@Nullable Bundle savedInstanceState) {
       c_2.b(this);
    }
}
