package app.ui;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import model.NewsItem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mirobex.app.R;

import java.util.List;


/**
 * Concrete news grid. It restores the array from saved state under "noticias" and inflates
 * noticias_grid when no view is given. It routes loading, appending and display through the pd
 * helpers.
 */
public final class NewsGridFragment extends NewsListFragment implements HasViews, OnViewChangedListener {

    // injector
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    private View rootView = null;

    private void inject(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readNewsArgument(savedInstanceState);
    }

    private void readNewsArgument(Bundle savedInstanceState) {
        // On a fresh start news stays null, so setupViews shows the shimmer and starts a load.
        if (savedInstanceState == null) return;
        news = (NewsItem[]) savedInstanceState.getSerializable("noticias");
    }

    @Override
    public void D0(Bundle savedInstanceState) {
        OnViewChangedNotifier prevInjector = OnViewChangedNotifier.replaceNotifier(injector);
        inject(savedInstanceState);
        super.D0(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(prevInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // fall back to inflating the layout when the superclass provides no view
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.noticias_grid, container, false);
        }
        return rootView;
    }

    @Override
    public void K0() {
        super.K0();
        rootView = null;
        newsRecycler = null;
        shimmerRecycler = null;
        shimmerLayout = null;
        container = null;
    }

    @Override
    public void Z0(Bundle outState) {
        super.Z0(outState);
        // Pairs with readNewsArgument under the same key. A null array is saved as null, which
        // makes the next start load again.
        outState.putSerializable("noticias", news);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        injector.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    void addNewsToAdapter() {
        String tag = "";
        // super.addNewsToAdapter runs later through UiThreadExecutor with an empty tag and zero delay, not
        // within this call.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                NewsGridFragment.super.addNewsToAdapter();
            }
        };
        long delay = 0;
        UiThreadExecutor.runTask(tag, r, delay);
    }

    @Override
    void loadNews() {
        String tag = "";
        long delay = 0;
        String message = "";
        // The load runs inside a BackgroundExecutor task. Any throwable is handed to the default
        // uncaught-exception handler of the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task(tag, delay, message) {
            @Override
            public void execute() {
                try {
                    NewsGridFragment.super.loadNews();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    void showNews(List<NewsItem> newsList) {
        String tag = "";
        // super.showNews runs later through UiThreadExecutor with zero delay. newsList is captured as
        // passed.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                NewsGridFragment.super.showNews(newsList);
            }
        };
        long delay = 0;
        UiThreadExecutor.runTask(tag, r, delay);
    }

    @Override
    public void onViewChanged(HasViews finder) {

        // All four ids must exist in noticias_grid, because setupViews uses every one of these
        // fields without a null check.
        this.newsRecycler = (RecyclerView) finder.internalFindViewById(R.id.noticias_grid);
        this.shimmerRecycler = (RecyclerView) finder.internalFindViewById(R.id.noticias_grid_shimmer);
        this.shimmerLayout = (ShimmerFrameLayout) finder.internalFindViewById(R.id.noticias_layout_shimmer);
        this.container = (ViewGroup) finder.internalFindViewById(R.id.container);
        setupViews();
    }
}
