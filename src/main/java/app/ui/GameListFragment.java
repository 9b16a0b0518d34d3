/*
 * Shows a paginated list of game summaries fetched through GameDao, with a shimmer placeholder on
 * first load and infinite scroll after that. setupViews builds the adapter and layout manager.
 * When the adapter is empty it calls loadFirstPage, which runs requestGames and then
 * onGamesLoaded. onResume attaches a scroll listener. When the end of the list is near, the
 * listener sets nextPage to loadedPage + 1 and calls loadNextPage, which ends in
 * onMoreGamesLoaded. That method appends the rows and sets loadedPage to nextPage. The fields
 * loading, previousTotal, nextPage, loadedPage and hasMore gate further requests, and cachedGames
 * holds a snapshot used to refill an empty adapter when the views are set up again.
 */
package app.ui;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;
import model.GameSummary;
import model.GameVersion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import util.AppSettings;
import util.AppUtils;

import adapters.PriceFilter;
import adapters.SortOrder;

import api.GameDao;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class GameListFragment extends Fragment {
    public String listType;
    /**
     * Read from AppSettings when the fragment is constructed; newInstance overwrites it, and
     * requestGames falls back to AppSettings.allPlatforms when it is null.
     */
    public Set<String> categories = AppSettings.getPlatforms();
    public SortOrder sortOrder = SortOrder.POPULARIDAD;
    public PriceFilter filter = PriceFilter.TODOS;
    /**
     * Sets the request size and the end-of-list test; setupViews raises it to 25 on tablets and
     * large screens.
     */
    public int pageSize = 10;
    /**
     * Once the adapter plus a new page reaches this count, hasMore is cleared; that page's rows
     * are still appended.
     */
    public int maxItems = 1000;
    public RelativeLayout progressContainer;
    /**
     * Last page whose rows were applied, starting at 1. While no next-page request is pending,
     * nextPage equals this value.
     */
    public int loadedPage = 1;
    public String searchQuery;
    /**
     * Pairs showProgress with hideProgress so AppUtils.showLoading and hideLoading are not called
     * twice in a row.
     */
    public boolean progressVisible;
    public boolean cacheable;
    /**
     * Converted to sortOrder in setupViews when set; filterId likewise becomes filter.
     */
    Integer sortOrderId;
    Integer filterId;
    RecyclerView recyclerView;
    ViewGroup emptyView;
    ViewGroup notFoundView;
    Button requestButton;
    RecyclerView.LayoutManager layoutManager;
    private GameAdapter adapter;
    ShimmerFrameLayout shimmerLayout;
    ViewGroup loadingContainer;
    /**
     * Array copy of the adapter rows, refreshed after each load; setupViews reuses it when the
     * adapter is empty.
     */
    GameSummary[] cachedGames;
    private final int offset;
    boolean created = true;
    /**
     * loadNextPage only queries GameDao while this is true; otherwise it passes null, which
     * onMoreGamesLoaded handles as the end of the list.
     */
    boolean hasMore;
    int nextPage = 1;
    /**
     * Starts true, so the scroll listener first waits for the item count to grow past
     * previousTotal before it can request another page.
     */
    private boolean loading = true;
    int totalItemCount;
    int visibleItemCount;
    int firstVisibleItem;
    /**
     * Item count seen when loading was last cleared; each append raises the count above it again.
     */
    private int previousTotal = 0;

    public GameListFragment() {
        this.offset = 0;
    }

    public static GameListFragment newInstance(String listType, Set<String> platforms, SortOrder sortOrder, PriceFilter filter) {
        // Builds a GameListFragment2 instance; platforms are assigned to the field directly, and
        // the sort and filter values are stored in the arguments only when non-null.
        GameListFragment2 fragment = new GameListFragment2();
        fragment.categories = platforms;
        fragment.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putString("tipo", listType);
        if (sortOrder != null) {
            args.putInt("ordenId", sortOrder.getValue());
        }
        if (filter != null) {
            args.putInt("filtroId", filter.getValue());
        }
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        // The listType field gets this fixed value, while the listType parameter only goes into
        // the "tipo" argument.
        fragment.listType = "maspopulares";
        fragment.cacheable = false;
        return fragment;
    }

    private void onSendRequestClick(View view) {
        openSearch();
    }

    /**
     * Copies the system gesture insets into the left, bottom and right margins and leaves the top
     * unchanged. For example, a bottom gesture inset of 48 gives bottomMargin 48. The view's
     * layout params must be MarginLayoutParams, and returning CONSUMED stops the insets from
     * passing further down.
     */
    private static WindowInsetsCompat applyBottomInsets(View view, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets gestureInsets = insets.getInsets(WindowInsetsCompat.Type.systemGestures());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.leftMargin = gestureInsets.left;
        mlp.bottomMargin = gestureInsets.bottom;
        mlp.rightMargin = gestureInsets.right;
        view.setLayoutParams(mlp);
        return WindowInsetsCompat.CONSUMED;
    }

    private void hideNotFoundView() {
        // This runs from a 5000 ms delayed post, by which time the fragment may have been
        // detached.
        if (!this.isAdded() || this.notFoundView == null) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);
        this.notFoundView.startAnimation(anim);
        // Set to GONE right after the bottom_down animation starts, so the view leaves the layout
        // while the animation plays.
        this.notFoundView.setVisibility(View.GONE);
    }

    private void attachScrollListener(GameListFragment fragment) {
        try {
            if (!fragment.isVisible() || this.recyclerView == null) {
                return;
            }
            // onResume calls this each time, so previous listeners are removed first to avoid
            // stacking duplicates.
            this.recyclerView.clearOnScrollListeners();
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls can trigger a page load.
                    if (dy > 0) {
                        GameListFragment gameListFragment = GameListFragment.this;
                        gameListFragment.visibleItemCount = recyclerView.getChildCount();
                        GameListFragment gameListFragment2 = GameListFragment.this;
                        gameListFragment2.totalItemCount = gameListFragment2.layoutManager.getItemCount();
                        // GridLayoutManager extends LinearLayoutManager, so the cast in the first
                        // branch also holds for the grid that setupViews uses on large non-tablet
                        // screens.
                        if (!AppUtils.isTablet(GameListFragment.this.getActivity()) && !AppUtils.isTablet(GameListFragment.this.getActivity())) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) GameListFragment.this.layoutManager;
                            GameListFragment.this.firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        } else {
                            GridLayoutManager layoutManager2 = (GridLayoutManager) GameListFragment.this.layoutManager;
                            GameListFragment.this.firstVisibleItem = layoutManager2.findFirstVisibleItemPosition();
                        }
                        if (GameListFragment.this.loading) {
                            GameListFragment gameListFragment3 = GameListFragment.this;
                            // A grown item count means the last requested page was appended. For
                            // example, with previousTotal 0 and a first page of 10, the count
                            // becomes 10, loading is cleared and previousTotal becomes 10.
                            if (gameListFragment3.totalItemCount > gameListFragment3.previousTotal) {
                                GameListFragment.this.loading = false;
                                GameListFragment gameListFragment4 = GameListFragment.this;
                                gameListFragment4.previousTotal = gameListFragment4.totalItemCount;
                            }
                        }
                        // Request the next page once the end of the list comes into view
                        if (!GameListFragment.this.loading) {
                            GameListFragment gameListFragment5 = GameListFragment.this;
                            // Fires only when no request is pending (nextPage == loadedPage) and
                            // the remaining rows fit on screen. For example, with 10 items, 4
                            // visible and the first visible at 6, 10 - 4 = 6 <= 6, so page
                            // loadedPage + 1 is requested.
                            if (gameListFragment5.nextPage == gameListFragment5.loadedPage &&
                                gameListFragment5.totalItemCount - gameListFragment5.visibleItemCount <= gameListFragment5.firstVisibleItem + 0) {
                                gameListFragment5.loading = true;
                                GameListFragment gameListFragment6 = GameListFragment.this;
                                gameListFragment6.nextPage = gameListFragment6.loadedPage + 1;
                                gameListFragment5.showProgress();
                                GameListFragment.this.loadNextPage();
                            }
                        }
                    }
                }
            });
            Log.d("JuegosListadoFragment", "listview de " + this.listType + " DISPONIBLE");
        } catch (IllegalStateException e) {
            Log.d("JuegosListadoFragment", "listview de " + this.listType + " no disponible");
        }
    }

    void onMoreGamesLoaded(Object result) {
        if (!isAdded()) {
            return;
        }
        if (result instanceof IllegalAccessException) {
            // The failed page can be asked for again by scrolling.
            hideProgress();
            // Resetting nextPage to loadedPage together with loading = false re-arms the scroll
            // trigger for the same page.
            nextPage = loadedPage;
            loading = false;
            AppUtils.handleLoginError(getActivity(), true);
            return;
        }
        // An unchecked cast; a null result, passed by loadNextPage once hasMore is false, takes
        // the empty branch below.
        List<GameSummary> list = (List) result;
        hideProgress();
        // On an empty page loadedPage is not advanced, so nextPage stays ahead of it and the
        // scroll trigger never fires again.
        if (list == null || list.size() == 0) {
            hasMore = false;
            AppUtils.showMessage(getView(), R.string.listado_nomore);
            return;
        }
        // A short page is treated as the last one. For example, 7 results with pageSize 10 clears
        // hasMore, so the next trigger passes null to this method and shows listado_nomore.
        if (list.size() < pageSize) {
            hasMore = false;
        }
        if (list.size() + adapter.games.size() >= maxItems) {
            AppUtils.showMessage(getView(), R.string.listado_max);
            hasMore = false;
        }
        for (GameSummary game : list) {
            adapter.games.add(game);
            GameAdapter gameAdapter = adapter;
            // Each row is announced at its new last index, one at a time, so the FadeInAnimator
            // animates each insertion.
            gameAdapter.notifyItemInserted(gameAdapter.games.size() - 1);
        }
        cachedGames = adapter.games.toArray(new GameSummary[0]);
        // Committing the page makes nextPage equal loadedPage again, which allows the next
        // scroll-triggered request.
        loadedPage = nextPage;
    }

    void showProgress() {
        // Does nothing before setupViews has created the adapter, or while the progress indicator
        // is already showing.
        if (progressVisible || adapter == null || adapter.games == null) {
            return;
        }
        progressVisible = true;
        AppUtils.showLoading(getActivity());
    }

    void onGamesLoaded(Object result) {
        // The result may arrive after the fragment has left its activity; getActivity() is used
        // below, so those cases return early.
        if (!isAdded() || isRemoving() || getActivity() == null) {
            return;
        }
        if (shimmerLayout != null) {
            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.stopShimmer();
        }
        recyclerView.setVisibility(View.VISIBLE);
        // The not-found view and the request button listener are looked up in getActivity() only once, while
        // notFoundView is still null.
        if (notFoundView == null) {
            notFoundView = getActivity().findViewById(R.id.capa_not_found);
            if (getActivity().findViewById(R.id.btnSolicitarJuegos) != null) {
                getActivity().findViewById(R.id.btnSolicitarJuegos).setOnClickListener(v -> onSendRequestClick(v));
            }
        }
        // Reset on every first-page load, because a later short or empty page may have cleared it.
        hasMore = true;
        // Only a List result is applied; any other result leaves the adapter, cache and progress
        // state unchanged.
        if (result instanceof List) {
            List<GameSummary> list = (List) result;
            if (list.size() < pageSize) {
                hasMore = false;
            }
            // Extra rows beyond one page are dropped. For example, 12 results with pageSize 10
            // keeps the first 10, and hasMore stays true.
            if (list.size() > pageSize) {
                list = list.subList(0, pageSize);
            }
            if (list.isEmpty()) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (getView().findViewById(R.id.data_container) != null) {
                    getView().findViewById(R.id.data_container).setVisibility(View.GONE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (getView().findViewById(R.id.data_container) != null) {
                    getView().findViewById(R.id.data_container).setVisibility(View.VISIBLE);
                }
                // The not-found banner appears only for a non-empty search with results, and
                // hideNotFoundView hides it again after 5000 ms.
                if (notFoundView != null && searchQuery != null && !searchQuery.isEmpty()) {
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
                    notFoundView.startAnimation(anim);
                    notFoundView.setVisibility(View.VISIBLE);
                    androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(notFoundView, (v, insets) -> applyBottomInsets(v, insets));
                    View hideView = notFoundView;
                    hideView.postDelayed(() -> hideNotFoundView(), 5000L);
                }
            }
            // setupViews reaches loadFirstPage only when the adapter is empty, so the rows are
            // appended to an empty list and the cache equals this page.
            cachedGames = list.toArray(new GameSummary[0]);
            for (GameSummary game : list) {
                adapter.games.add(game);
                GameAdapter gameAdapter = adapter;
                gameAdapter.notifyItemInserted(gameAdapter.games.size() - 1);
            }
            // Setting nextPage to 1 matches the initial loadedPage, which arms the scroll trigger
            // for page 2.
            nextPage = 1;
            hideProgress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("JuegosListadoFragment", "JuegosListadoFragment " + this.listType + " onCreate");
        created = true;
    }

    void setupViews() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (sortOrderId != null) {
            // The integer ids are mapped back to enums here, after any earlier assignment to
            // sortOrderId and filterId, and they override the field defaults.
            sortOrder = SortOrder.fromValue(sortOrderId);
        }
        if (filterId != null) {
            filter = PriceFilter.fromValue(filterId);
        }
        if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
            pageSize = 25;
        }
        // The adapter is created only once, so rows survive when views are rebuilt while the
        // fragment instance is kept.
        if (adapter == null) {
            adapter = new GameAdapter(new ArrayList<>(), getActivity(), this);
        }
        // The cache refills the adapter only when it has no rows, so existing rows are never
        // duplicated.
        if (cachedGames != null && cachedGames.length > 0 && adapter.getItemCount() == 0) {
            adapter.games = new ArrayList<>(Arrays.asList(cachedGames));
        }
        recyclerView.setItemAnimator(new FadeInAnimator());
        recyclerView.setHasFixedSize(false);
        if (AppUtils.isTablet(getActivity()) || AppUtils.isLargeScreen(getActivity())) {
            // Tablets get 3 columns and other large screens get 2; phones get a vertical linear
            // list laid out in reverse.
            layoutManager = new GridLayoutManager(getActivity(), AppUtils.isTablet(getActivity()) ? 3 : 2);
            ((GridLayoutManager) layoutManager).setItemPrefetchEnabled(true);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setItemPrefetchEnabled(true);
            ((LinearLayoutManager) layoutManager).setOrientation(1);
            ((LinearLayoutManager) layoutManager).setReverseLayout(true);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        progressContainer = new RelativeLayout(getActivity());
        progressContainer.setVisibility(View.GONE);
        LinearProgressIndicator progressBar = new LinearProgressIndicator(getActivity());
        progressBar.setIndeterminate(true);
        // The width is MATCH_PARENT (-1) and the height is 3 pixels; rule 13 is
        // RelativeLayout.CENTER_IN_PARENT.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, 3);
        params.addRule(13);
        progressBar.setLayoutParams(params);
        progressContainer.addView(progressBar, params);
        setHasOptionsMenu(true);
        // An empty adapter shows the shimmer and fetches page one; restored rows are shown
        // directly without a request.
        if (adapter.getItemCount() <= 0) {
            recyclerView.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            loadFirstPage();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.stopShimmer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("JuegosListadoFragment", "JuegosListadoFragment " + this.listType + " onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("JuegosListadoFragment", "JuegosListadoFragment " + this.listType + " onResume");
        attachScrollListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    void loadFirstPage() {
        if (!isAdded()) {
            return;
        }
        showProgress();
        requestGames();
    }

    void hideProgress() {
        if (!progressVisible || adapter == null || adapter.games == null) {
            return;
        }
        // The indicator stays up while the list has no rows, so an empty first page leaves
        // progressVisible true.
        if (adapter.getItemCount() > 0) {
            progressVisible = false;
            AppUtils.hideLoading(getActivity());
        }
    }

    void requestGames() {
        // The null fallback applies to this request and to every later one, because it is stored
        // in the field.
        if (categories == null) {
            categories = AppSettings.allPlatforms;
        }
        // Fetches the page numbered loadedPage synchronously, then hands the raw result, which may
        // be a List or another object, to onGamesLoaded.
        Object games = GameDao.getGameList(
            listType,
            searchQuery,
            pageSize,
            loadedPage,
            categories,
            filter,
            sortOrder,
            AppSettings.getCountryCode(),
            AppSettings.getCurrency(),
            AppSettings.getUsername(),
            AppSettings.getPassword()
        );
        onGamesLoaded(games);
    }

    void openSearch() {
        // Besides the request button, reached through onSendRequestClick, this opens the host's
        // sign-in dialog and passes the current search text.
        if (getActivity() != null && getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).openSignInDialog(searchQuery);
        }
    }

    void loadNextPage() {
        Object games = null;
        if (hasMore) {
            // Uses nextPage, which the scroll listener has already set to loadedPage + 1; when
            // hasMore is false no call is made.
            games = GameDao.getGameList(
                listType,
                searchQuery,
                pageSize,
                nextPage,
                categories,
                filter,
                sortOrder,
                AppSettings.getCountryCode(),
                AppSettings.getCurrency(),
                AppSettings.getUsername(),
                AppSettings.getPassword()
            );
        }
        onMoreGamesLoaded(games);
    }

    /**
     * Row holder for a single game. onBindViewHolder fills the game field and the views, and a
     * click opens the detail screen.
     */
    static class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        GameSummary game;
        TextView name;
        TextView edition;
        ImageView platformIcon;
        ImageView cover;
        LinearLayout versionsContainer;
        LinearLayout container;
        ViewGroup discountBlock;
        TextView discountText;
        TextView oldPrice;
        TextView priceText;
        private final GameListFragment fragment;

        public GameViewHolder(View resource, GameListFragment fragment) {
            super(resource);
            this.fragment = fragment;
            this.name = (TextView) resource.findViewById(R.id.full_list_item_nombre);
            this.edition = (TextView) resource.findViewById(R.id.full_list_item_edicion);
            this.platformIcon = (ImageView) resource.findViewById(R.id.full_list_item_icon_plataforma);
            this.cover = (ImageView) resource.findViewById(R.id.full_list_item_portada);
            this.versionsContainer = (LinearLayout) resource.findViewById(R.id.full_list_item_versiones);
            this.container = (LinearLayout) resource.findViewById(R.id.container);
            this.discountBlock = resource.findViewById(R.id.rebajado_block);
            this.discountText = (TextView) resource.findViewById(R.id.rebajadoPorct);
            this.oldPrice = (TextView) resource.findViewById(R.id.rebajadoAnterior);
            this.priceText = (TextView) resource.findViewById(R.id.rebajadoPrecio);
            resource.setOnClickListener(this);
        }

        public void stopAnimation() {
            this.container.clearAnimation();
        }

        @Override
        public void onClick(View v) {
            ArrayList<View> sharedViews = new ArrayList<>();
            sharedViews.add(this.container);
            // The container is passed as the shared element, matching the transition name
            // "container_juego_" + gameId set during binding; the context must be a
            // DashboardActivity.
            AppUtils.openGameDetail((DashboardActivity) v.getContext(), this.game, sharedViews, null);
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        CircularProgressIndicator progressBar;
        LinearLayout container;

        ProgressViewHolder(View resource) {
            super(resource);
            this.progressBar = resource.findViewById(R.id.progressBar);
            this.container = resource.findViewById(R.id.container);
        }

        void stopLoadingAnimation() {
            this.container.clearAnimation();
        }
    }

    /**
     * Null entries in games render as progress rows and non-null ones as game rows; the list
     * object is public and is modified directly by the fragment.
     */
    static class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int progressType = 0;
        private final int gameType = 1;
        private final int unspecifiedType = -1;
        public List<GameSummary> games;
        private final Context context;
        private final GameListFragment fragment;

        public GameAdapter(List<GameSummary> games, Context context, GameListFragment fragment) {
            this.games = games;
            this.context = context;
            this.fragment = fragment;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Clears any running animation on the row container before the holder is reused for
            // another position.
            if (holder instanceof GameViewHolder) {
                ((GameViewHolder) holder).stopAnimation();
            } else if (holder instanceof ProgressViewHolder) {
                ((ProgressViewHolder) holder).stopLoadingAnimation();
            }
        }

        private void animateItem(View view, int i) {}

        @Override
        public int getItemCount() {
            return games.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry reports type 0, which onCreateViewHolder renders as a progress row; non-null entries
            // report type 1.
            if (games.get(position) != null) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ProgressViewHolder) {
                ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                // Progress rows have no data to bind; they only make the indicator spin
                // indefinitely.
                progressViewHolder.progressBar.setIndeterminate(true);
                if (AppSettings.areAnimationsEnabled()) {
                    animateItem(progressViewHolder.container, position);
                }
            } else {
                GameViewHolder gameViewHolder = (GameViewHolder) holder;
                GameSummary game = games.get(position);
                if (game != null) {
                    gameViewHolder.game = game;
                    gameViewHolder.name.setText(game.title);
                    if (game.subtitle != null && game.subtitle.length() > 0) {
                        gameViewHolder.edition.setText(game.subtitle);
                        gameViewHolder.edition.setVisibility(View.VISIBLE);
                    } else {
                        // Without a subtitle, the edition line keeps its space on tablets
                        // (INVISIBLE) and collapses elsewhere (GONE).
                        gameViewHolder.edition.setVisibility(AppUtils.isTablet((Activity) context) ? View.INVISIBLE : View.GONE);
                    }
                    gameViewHolder.platformIcon.setImageResource(AppUtils.getPlatformIconRes(context, game.platform));
                    AppUtils.loadImage(context, game.region, gameViewHolder.cover);
                    androidx.core.view.ViewCompat.setTransitionName(gameViewHolder.container, "container_juego_" + game.gameId);
                    gameViewHolder.cover.setElevation(8.0f);
                    // Recycled rows still hold version views from their last game, so these are
                    // removed before new ones are added.
                    gameViewHolder.versionsContainer.removeAllViewsInLayout();
                    // Holds the price of the last version flagged cheapest. For example, versions
                    // at 20 (not flagged) and 15 (flagged) give 15; with none flagged it stays 0.
                    float minPrice = 0.0f;
                    for (GameVersion version : game.versions) {
                        version.addVersionView(gameViewHolder.versionsContainer, LayoutInflater.from(context), game);
                        if (version.cheapest) {
                            minPrice = version.price;
                        }
                    }
                    // An exact zero shows "No disponible" in a fixed colour instead of a formatted
                    // price.
                    if (Float.compare(minPrice, 0.0f) == 0) {
                        gameViewHolder.priceText.setText("No disponible");
                        gameViewHolder.priceText.setTextColor(-7829368);
                    } else {
                        gameViewHolder.priceText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        gameViewHolder.priceText.setText(AppUtils.formatPrice(minPrice, context));
                    }
                    // With a priceRange the version list is hidden and the discount block shows
                    // "-" + minPrice + "%"; for example, 30 gives "-30%". The struck-through old
                    // price comes from maxPrice.
                    if (game.priceRange != null) {
                        gameViewHolder.versionsContainer.setVisibility(View.GONE);
                        gameViewHolder.discountBlock.setVisibility(View.VISIBLE);
                        gameViewHolder.discountText.setText("-" + game.priceRange.minPrice + "%");
                        gameViewHolder.oldPrice.setText(AppUtils.formatPrice(game.priceRange.maxPrice, context));
                        // The strike-through flag is OR-ed in so the view's other paint flags are
                        // kept.
                        gameViewHolder.oldPrice.setPaintFlags(gameViewHolder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        gameViewHolder.versionsContainer.setVisibility(View.VISIBLE);
                        gameViewHolder.discountBlock.setVisibility(View.GONE);
                    }
                    if (AppSettings.areAnimationsEnabled()) {
                        animateItem(gameViewHolder.container, position);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Type 1 inflates the game row; any other type, which means a null entry, inflates the
            // progress row.
            if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.juegos_full_list_item, parent, false);
                viewHolder = new GameViewHolder(itemView, fragment);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
                viewHolder = new ProgressViewHolder(itemView);
            }
            return viewHolder;
        }
    }
}
