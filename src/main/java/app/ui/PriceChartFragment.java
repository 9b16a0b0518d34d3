/*
 * Binds the chart and price table of PriceChartBottomSheet to this fragment's root view and reads
 * the game from the arguments before the parent's onCreate runs. loadHistory and showPriceHistory
 * reach the parent through pd.a_2.f and pd.b_2.d wrappers. onDestroyView drops the root and both
 * view fields.
 */
package app.ui;

import model.GameDetail;
import model.UserLibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.app.R;

public final class PriceChartFragment extends PriceChartBottomSheet implements qd.a_2, qd.b_2 {

    private View rootView;

    private void initBindings(Bundle savedInstanceState) {
        qd.c_2.b(this);
        readGameArgument();
    }

    /**
     * Sets game only when the juego key exists, and the stored value must be a GameDetail or the
     * cast throws.
     */
    private void readGameArgument() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("juego")) {
            this.game = (GameDetail) args.getSerializable("juego");
        }
    }


    @Override
    void showPriceHistory(final UserLibrary a) {
        pd.b_2.d("", new Runnable() {
            @Override
            public void run() {
                PriceChartFragment.super.showPriceHistory(a);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle a) {
        qd.c_2 previous;
        previous = qd.c_2.c(this.bindHelper);
        initBindings(a);
        super.onCreate(a);
        qd.c_2.c(previous);
    }

    @Override
    void loadHistory() {
        pd.a_2.f(
                new pd.a_2.b_2("", 0L, "") {
                    @Override
                    public void g() {
                        try {
                            PriceChartFragment.super.loadHistory();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater a, ViewGroup b, Bundle c) {
        // There is no fallback layout: when the parent returns null, rootView stays null and every
        // h lookup gives null.
        rootView = super.onCreateView(a, b, c);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        chart = null;
        priceTable = null;
    }

    @Override
    public void onViewCreated(View a, Bundle b) {
        super.onViewCreated(a, b);
        bindHelper.a(this);
    }

    @Override
    public <T extends View> T h(int a) {
        return rootView == null ? null : rootView.findViewById(a);
    }

    @Override
    public void r(qd.a_2 a) {
        this.chart = a.h(R.id.chart);
        this.priceTable = a.h(R.id.tablaPrecios);
    }

    private final qd.c_2 bindHelper = new qd.c_2();

}
