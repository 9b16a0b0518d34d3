/*
 * Shows news items as swipeable pages in a ViewPager with a page indicator, and covers the pager
 * with a shimmer placeholder while items are fetched. setupPager attaches the adapter and page
 * listener. It then either rebuilds pages from items it already holds or calls showLoading, which
 * fetches through GameDao and passes the result to loadNoticias. setNoticias keeps the item list,
 * its array copy (the form saved in instance state) and the selected item in step, and rebuilds
 * the adapter's pages. The view fields must be assigned before setupPager runs; newInstance
 * returns NoticiasHostFragment, which assigns them.
 */
package com.mirobex.fragments;

import model.NewsItem;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.NewsSlideFragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.zhpan.indicator.IndicatorView;

import api.GameDao;

import util.AppSettings;
import util.AppUtils;
import util.FragmentHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NoticiasFragment extends Fragment {

    ViewPager viewPager;
    View pagerContainer;
    ShimmerFrameLayout shimmerLayout;
    IndicatorView indicatorView;

    /**
     * Index of the last selected page; setNoticias resets it to 0 whenever the list is replaced.
     */
    int currentPage = 0;

    // restored on onCreate
    NewsItem[] noticiasArray;

    List<NewsItem> noticias = null;
    public NewsItem selectedNoticia = null;
    /**
     * Created only by setupPager. setNoticias calls refresh on it, so setNoticias must not run
     * before setupPager.
     */
    NoticiasPagerAdapter adapter = null;
    boolean fullSize;
    /**
     * Passed unchanged to the listener once items are loaded; stays -1 unless a caller sets it.
     */
    public int pendingPosition = -1;

    public static NoticiasFragment newInstance(boolean fullSize) {
        // fullSize goes on the field, not into the arguments bundle, so the bundle does not carry
        // it. setRetainInstance keeps this instance across configuration changes.
        NoticiasFragment fragment = new NoticiasHostFragment();
        fragment.setArguments(new Bundle());
        fragment.fullSize = fullSize;
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Object saved = savedInstanceState.get("noticiasArray");
            if (saved != null && saved instanceof NewsItem[]) {
                noticiasArray = (NewsItem[]) saved;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty array is not written, so it comes back as null and setupPager fetches again.
        if (noticiasArray != null && noticiasArray.length > 0) {
            outState.putSerializable("noticiasArray", noticiasArray);
        }
    }

    public FragmentHost listener;

    public void setNoticias(List<NewsItem> noticias) {
        this.noticias = noticias;
        this.noticiasArray = noticias.toArray(new NewsItem[0]);
        // refresh reads this.noticias, so the field has to be assigned before this call.
        adapter.refresh();
        currentPage = 0;
        // With an empty list, selectedNoticia keeps whatever item it held before.
        if (noticias.size() > 0) {
            selectedNoticia = noticias.get(0);
        }
    }

    void loadNoticias(List<NewsItem> aux) {
        // Results can arrive after detaching or after the view is destroyed, when viewPager is
        // null; both cases drop them.
        if (!isAdded() || viewPager == null) {
            return;
        }
        if (shimmerLayout != null) {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }

        setNoticias(aux);

        // Counted from the adapter after setNoticias rebuilt its pages, one per item.
        indicatorView.setPageSize(viewPager.getAdapter().getCount());
        indicatorView.notifyDataChanged();

        AppUtils.configurePager(viewPager);
        viewPager.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.replaceFragment(this, pendingPosition);
            listener.showFragment(this, pendingPosition);
        }
    }


    public void showLoading() {
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        viewPager.setVisibility(View.GONE);
        fetchNoticias();
    }

    void fetchNoticias()  {
        List<NewsItem> aux = GameDao.getNews(AppSettings.getLocale());
        loadNoticias(aux);
    }

    public void setupPager() {
        // After recreation the list is null, but the array may have been restored. Rebuilding the
        // list from it shows the pages without a new fetch, e.g. a restored array of 3 items gives
        // a list of 3 and 3 pages.
        if (noticiasArray != null && noticiasArray.length > 0 && (noticias == null || noticias.isEmpty())) {
            noticias = new ArrayList<>();
            noticias.addAll(Arrays.asList(noticiasArray));
        }
        viewPager.setVisibility(View.VISIBLE);
        // The adapter's constructor builds pages from noticias, so the list must be ready before
        // this; an existing adapter is kept.
        if (viewPager.getAdapter() == null) {
            adapter = new NoticiasPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions match list indexes because refresh stores one page per item, in list
                // order, from key 0.
                selectedNoticia = noticias.get(position);
                currentPage = position;
                NewsSlideFragment fragment = (NewsSlideFragment)adapter.getItem(position);
                indicatorView.onPageSelected(position);
            }
        });

        indicatorView.setSliderWidth(15.0F);
        indicatorView.setSliderHeight(7.0F);
        indicatorView.setSlideMode(IndicatorView.SLIDE_MODE_WORM);
        indicatorView.setIndicatorStyle(IndicatorView.STYLE_ROUND_RECT);

        // An empty or missing list triggers a fetch. Otherwise the held list is reapplied, which
        // also resets currentPage to 0.
        if (noticias == null || noticias.isEmpty()) {
            showLoading();
        } else {
            setNoticias(noticias);
            indicatorView.setPageSize(viewPager.getAdapter().getCount());
            indicatorView.notifyDataChanged();
        }
    }

    /**
     * Holds one NewsSlideFragment per item under keys 0 to n-1; the count is the number of stored
     * pages.
     */
    class NoticiasPagerAdapter extends FragmentPagerAdapter {

        androidx.collection.SparseArrayCompat<NewsSlideFragment> fragments = new androidx.collection.SparseArrayCompat<>();

        public NoticiasPagerAdapter(FragmentManager fm) {
            super(fm);
            refresh();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            NewsSlideFragment fragment = fragments.get(position);
            // A position with no stored page throws NullPointerException here instead of handing
            // null to the pager.
            Objects.requireNonNull(fragment);
            return fragment;
        }

        public void refresh() {
            int c = 0;
            // Cleared first so a shorter list leaves no pages from the previous one; a null list
            // gives zero pages.
            fragments.clear();
            if (noticias != null) {
                for (NewsItem item : noticias) {
                    fragments.put(c++, NewsSlideFragment.newInstance(item, fullSize));
                }
            }
            notifyDataSetChanged();
        }
    }
}
