package app.ui;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Runs the report on a background task and posts UI updates back through UiThreadExecutor. Views are bound
 * in r() rather than in onCreateDialog.
 */
public final class BackgroundGameNotFoundDialog extends GameNotFoundDialog implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void D0(Bundle savedInstanceState) {
        // The value returned here is restored after super.D0, so the swap lasts only for this
        // call.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
        injectMembers(savedInstanceState);
        super.D0(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    private void injectMembers(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void K0() {
        super.K0();
        // View references are dropped so they do not outlive the view. They are bound again in
        // r().
        rootView = null;
        this.gameLayout = null;
        this.gameInput = null;
        this.nameInput = null;
        this.spinnerLayout = null;
        this.platformSpinner = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after K0 has cleared rootView.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.gameLayout = hasViews.internalFindViewById(R.id.juego_layout);
        this.gameInput = hasViews.internalFindViewById(R.id.juego);
        this.nameInput = hasViews.internalFindViewById(R.id.name);
        this.spinnerLayout = hasViews.internalFindViewById(R.id.spinner_layout);
        this.platformSpinner = hasViews.internalFindViewById(R.id.spinner);
        // Filled only after platformSpinner has been bound above.
        populatePlatforms();
    }

    @Override
    void showLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Inner callback called in main thread
                BackgroundGameNotFoundDialog.super.showLoading();
            }
        }, 0L);
    }

    @Override
    void showResult(boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Inner callback called in main thread
                BackgroundGameNotFoundDialog.super.showResult(success);
            }
        }, 0L);
    }

    @Override
    void sendReport() {
        // super.sendReport runs inside g(). Any throwable is handed to the default uncaught
        // handler instead of being lost in the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Send report on background thread
                    BackgroundGameNotFoundDialog.super.sendReport();

                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }
}
