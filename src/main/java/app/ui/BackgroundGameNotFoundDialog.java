/*
 * Sends the inherited "game not found" report steps through helper calls instead of running them
 * directly. showLoading and showResult wrap the superclass versions in Runnables passed to
 * pd.b_2.d. sendReport runs the superclass version inside a pd.a_2.b_2 task given to pd.a_2.f, and
 * since that version ends by calling showResult, the result also goes through the override. For
 * field binding, onViewCreated passes this to injector.a, h looks views up in rootView, and r
 * assigns the form fields through h before filling the platform list.
 */
package app.ui;

import android.os.Bundle;

import com.mirobex.app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class BackgroundGameNotFoundDialog extends GameNotFoundDialog implements qd.a_2, qd.b_2 {

    private final qd.c_2 injector = new qd.c_2();
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned by qd.c_2.c(injector) is handed back to qd.c_2.c after
        // super.onCreate, so the two calls enclose both injectMembers and the superclass's
        // creation.
        qd.c_2 previous = qd.c_2.c(injector);
        injectMembers(savedInstanceState);
        super.onCreate(savedInstanceState);
        qd.c_2.c(previous);
    }

    private void injectMembers(Bundle savedInstanceState) {
        qd.c_2.b(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The inherited form references are cleared along with rootView, and r assigns them again
        // from the next view.
        this.gameLayout = null;
        this.gameInput = null;
        this.nameInput = null;
        this.spinnerLayout = null;
        this.platformSpinner = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.a(this);
    }

    @Override
    public <T extends View> T h(int id) {
        // Returns null before onCreateView has stored a view and after onDestroyView, so callers
        // of h must handle a missing view.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void r(qd.a_2 hasViews) {
        this.gameLayout = hasViews.h(R.id.juego_layout);
        this.gameInput = hasViews.h(R.id.juego);
        this.nameInput = hasViews.h(R.id.name);
        this.spinnerLayout = hasViews.h(R.id.spinner_layout);
        this.platformSpinner = hasViews.h(R.id.spinner);
        populatePlatforms();
    }

    @Override
    void showLoading() {
        // BackgroundGameNotFoundDialog.super is required because a bare super inside the anonymous
        // Runnable would mean the Runnable's own supertype, not this dialog's parent.
        pd.b_2.d("", new Runnable() {
            @Override
            public void run() {
                // Inner callback called in main thread
                BackgroundGameNotFoundDialog.super.showLoading();
            }
        }, 0L);
    }

    @Override
    void showResult(boolean success) {
        pd.b_2.d("", new Runnable() {
            @Override
            public void run() {
                // Inner callback called in main thread
                BackgroundGameNotFoundDialog.super.showResult(success);
            }
        }, 0L);
    }

    @Override
    void sendReport() {
        pd.a_2.f(new pd.a_2.b_2("", 0L, "") {

            @Override
            public void g() {
                try {
                    // Send report on background thread
                    BackgroundGameNotFoundDialog.super.sendReport();

                } catch (Throwable t) {
                    // Any failure during the report goes to the default uncaught-exception handler
                    // with the running thread, rather than being dropped inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }
}
