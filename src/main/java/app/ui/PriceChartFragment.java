package app.ui;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import model.GameDetail;
import model.UserLibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

/**
 * Fields set in r() come from rootView, which only holds a view between onCreateView and
 * onDestroyView.
 */
public final class PriceChartFragment extends PriceChartBottomSheet implements HasViews, OnViewChangedListener {

    private View rootView;

    private void initBindings(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readGameArgument();
    }

    private void readGameArgument() {
        Bundle args = B();
        if (args != null && args.containsKey("juego")) {
            // Without a "juego" key, game keeps whatever value it already had.
            this.game = (GameDetail) args.getSerializable("juego");
        }
    }


    @Override
    void showPriceHistory(final UserLibrary a) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PriceChartFragment.super.showPriceHistory(a);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle a) {
        OnViewChangedNotifier previous;
        // The earlier value is put back after super.onCreate, so bindHelper is the current one
        // only for initBindings and the base onCreate.
        previous = OnViewChangedNotifier.replaceNotifier(this.bindHelper);
        // Runs before super.onCreate, so game is already set when the base onCreate runs.
        initBindings(a);
        super.onCreate(a);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    void loadHistory() {
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            PriceChartFragment.super.loadHistory();
                        } catch (Throwable e) {
                            // A failure in the base load goes to this thread's default uncaught
                            // exception handler and does not propagate out of g().
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater a, ViewGroup b, Bundle c) {
        rootView = super.onCreateView(a, b, c);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super, so no view outlives the view lifecycle and h() returns null.
        rootView = null;
        chart = null;
        priceTable = null;
    }

    @Override
    public void onViewCreated(View a, Bundle b) {
        super.onViewCreated(a, b);
        bindHelper.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int a) {
        return rootView == null ? null : rootView.findViewById(a);
    }

    @Override
    public void onViewChanged(HasViews a) {
        this.chart = a.internalFindViewById(R.id.chart);
        this.priceTable = a.internalFindViewById(R.id.tablaPrecios);
    }

    private final OnViewChangedNotifier bindHelper = new OnViewChangedNotifier();

}
