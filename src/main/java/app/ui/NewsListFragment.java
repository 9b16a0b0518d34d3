/*
 * Shows news in a staggered grid, with a placeholder shimmer grid while loading. setupViews builds
 * both grids and, if news is still null, shows the shimmer and calls loadNews. loadNews fetches
 * items for AppSettings.getLocale() through GameDao and passes them to showNews. showNews swaps
 * the shimmer for the list, empties the adapter and refills it from the result through
 * addNewsToAdapter. A subclass binds the views before setupViews runs.
 */
package app.ui;

import model.NewsItem;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.transition.TransitionManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mirobex.app.DashboardActivity;

import util.AppSettings;
import util.AppUtils;

import api.GameDao;

import adapters.NewsAdapter;

import java.util.List;

public class NewsListFragment extends Fragment {

    // bound UI
    RecyclerView newsRecycler;
    RecyclerView shimmerRecycler;
    ShimmerFrameLayout shimmerLayout;
    ViewGroup container;

    // bound data
    NewsItem[] news;
    NewsAdapter adapter;
    NewsAdapter shimmerAdapter;
    private StaggeredGridLayoutManager layoutManager;
    private StaggeredGridLayoutManager shimmerLayoutManager;

    /**
     * Returns a NewsGridFragment with an empty argument bundle, retained across configuration
     * changes.
     */
    public static NewsListFragment newInstance() {
        NewsGridFragment fragment = new NewsGridFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Appends each item and then calls notifyItemInserted with its new last index. Skipped when
     * isAdded() is false.
     */
    void addNewsToAdapter() {
        if (!isAdded()) return;

        if (news != null) {
            for (NewsItem newsItem : news) {
                this.adapter.newsItems.add(newsItem);
                // For example, three items appended to an empty adapter are reported at indexes 0,
                // 1 and 2.
                adapter.notifyItemInserted(adapter.newsItems.size() - 1);
            }
        }
    }

    void loadNews() {
        // GameDao.getNews is called directly on the thread that runs loadNews, and its result goes
        // straight to showNews.
        List<NewsItem> newsResult = GameDao.getNews(AppSettings.getLocale());
        showNews(newsResult);
    }

    void showNews(List<NewsItem> newsResult) {

        if (!isAdded()) return;
        // container is null before the views are bound and, in the grid subclass, after
        // onDestroyView, so the result is dropped without touching any view.
        if (container == null) return;

        AppUtils.hideLoading(getActivity());
        com.google.android.material.transition.MaterialFadeThrough transition = new com.google.android.material.transition.MaterialFadeThrough();
        TransitionManager.beginDelayedTransition(container, transition);
        newsRecycler.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        shimmerLayout.stopShimmer();

        // Removes every existing item and reports the removed range, e.g. 12 items give
        // notifyItemRangeRemoved(0, 12).
        while (!adapter.newsItems.isEmpty()) {
            int count = adapter.newsItems.size();
            adapter.newsItems.clear();
            adapter.notifyItemRangeRemoved(0, count);
        }

        // A null or empty result leaves news at its previous value and the list empty.
        if ((newsResult != null) && (newsResult.size() > 0)) {
            this.news = newsResult.toArray(new NewsItem[0]);
            addNewsToAdapter();
        }
    }

    void setupViews() {
        Log.d("JMP", this.getClass().getName() + " onCreateView");
        // Uses three columns on a tablet or in landscape, otherwise two; the shimmer grid below
        // uses the same rule.
        layoutManager = new StaggeredGridLayoutManager((AppUtils.isTablet(getActivity()) || AppUtils.isLandscape(getActivity())) ? 3 : 2, StaggeredGridLayoutManager.VERTICAL);
        newsRecycler.setHasFixedSize(true);
        newsRecycler.setLayoutManager(layoutManager);
        // Adapters are created only once and reused when the view is rebuilt, so their item lists
        // carry over.
        if (adapter == null) {
            adapter = new NewsAdapter((DashboardActivity) getActivity());
        }
        newsRecycler.setAdapter(adapter);

        shimmerLayoutManager = new StaggeredGridLayoutManager((AppUtils.isTablet(getActivity()) || AppUtils.isLandscape(getActivity())) ? 3 : 2, StaggeredGridLayoutManager.VERTICAL);
        shimmerRecycler.setHasFixedSize(true);
        shimmerRecycler.setLayoutManager(shimmerLayoutManager);
        if (shimmerAdapter == null) {
            shimmerAdapter = new NewsAdapter((DashboardActivity) getActivity());
            // Placeholders are added only when the shimmer adapter is first created.
            shimmerAdapter.addPlaceholders();
        }
        shimmerRecycler.setAdapter(shimmerAdapter);

        // Null news means nothing has loaded yet. A non-null array, such as one restored from
        // saved state, is redisplayed without a new fetch.
        if (news == null) {
            newsRecycler.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            AppUtils.showLoading(getActivity());
            loadNews();
        } else {
            newsRecycler.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.stopShimmer();

            // The reused adapter is emptied first so the same items are not added twice.
            adapter.newsItems.clear();
            addNewsToAdapter();
        }
    }
}
