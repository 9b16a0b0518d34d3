/*
 * Grid variant of the news list. It supplies the noticias_grid layout, binds the two
 * RecyclerViews, the shimmer layout and the container through r, and then calls setupViews. The
 * news array is written to the saved state under "noticias" and read back in onCreate before
 * super.onCreate. addNewsToAdapter, loadNews and showNews each wrap the superclass method and pass
 * it to pd.b_2.d or pd.a_2.f with an empty tag and zero delay. The superclass work therefore
 * happens only when that wrapper is run.
 */
package app.ui;

import model.NewsItem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mirobex.app.R;

import java.util.List;

import qd.a_2;

public final class NewsGridFragment extends NewsListFragment implements a_2, qd.b_2 {

    // injector
    private final qd.c_2 injector = new qd.c_2();

    private View rootView = null;

    private void inject(Bundle savedInstanceState) {
        qd.c_2.b(this);
        readNewsArgument(savedInstanceState);
    }

    private void readNewsArgument(Bundle savedInstanceState) {
        // With no saved state, news keeps whatever value the instance already holds.
        if (savedInstanceState == null) return;
        news = (NewsItem[]) savedInstanceState.getSerializable("noticias");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        qd.c_2 prevInjector = qd.c_2.c(injector);
        inject(savedInstanceState);
        super.onCreate(savedInstanceState);
        qd.c_2.c(prevInjector);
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
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Clearing container also makes the superclass showNews return early, so a result that
        // arrives after the view is gone is dropped.
        newsRecycler = null;
        shimmerRecycler = null;
        shimmerLayout = null;
        container = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is the same array that showNews fills; it is null if nothing has loaded yet.
        outState.putSerializable("noticias", news);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        injector.a(this);
    }

    @Override
    public <T extends View> T h(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    void addNewsToAdapter() {
        String tag = "";
        Runnable r = new Runnable() {
            @Override
            public void run() {
                NewsGridFragment.super.addNewsToAdapter();
            }
        };
        long delay = 0;
        pd.b_2.d(tag, r, delay);
    }

    @Override
    void loadNews() {
        String tag = "";
        long delay = 0;
        String message = "";
        pd.a_2.f(new pd.a_2.b_2(tag, delay, message) {
            @Override
            public void g() {
                try {
                    // Any Throwable from the load is handed to the default uncaught exception
                    // handler with the current thread instead of propagating out of g.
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
        Runnable r = new Runnable() {
            @Override
            public void run() {
                NewsGridFragment.super.showNews(newsList);
            }
        };
        long delay = 0;
        pd.b_2.d(tag, r, delay);
    }

    @Override
    public void r(a_2 finder) {

        // Each id is resolved inside rootView through h; setupViews uses all four of these views.
        this.newsRecycler = (RecyclerView) finder.h(R.id.noticias_grid);
        this.shimmerRecycler = (RecyclerView) finder.h(R.id.noticias_grid_shimmer);
        this.shimmerLayout = (ShimmerFrameLayout) finder.h(R.id.noticias_layout_shimmer);
        this.container = (ViewGroup) finder.h(R.id.container);
        setupViews();
    }
}
