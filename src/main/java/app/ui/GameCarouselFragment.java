/*
 * Shows a horizontal carousel of game entries picked by a numeric list type. While it loads, a
 * shimmer placeholder is shown, and an empty view appears when nothing comes back. newInstance
 * stores the type and item limit on a GameStripFragment subclass, which fills the view fields and
 * calls setupRecycler. setupRecycler attaches the adapter and either shows games restored from
 * saved state or calls showLoading. showLoading hides the list and calls refreshGames, which
 * fetches through fetchGames, trims the result to maxItems and calls showGames to switch
 * visibility and hand the list to the adapter.
 */
package app.ui;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.carousel.CarouselLayoutManager;

import model.Dlc;

import util.AppSettings;
import util.FragmentHost;

import api.GameDao;
import adapters.GameListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import com.google.android.material.transition.Hold;
import com.google.android.material.transition.MaterialElevationScale;


import com.mirobex.app.R;

/**
 * Lista de juegos en carrusel; el tipo de listado se elige con el argumento {@code tipo}.
 */
public class GameCarouselFragment extends Fragment {
    ShimmerFrameLayout shimmerView;
    RecyclerView recyclerView;
    View emptyView;
    FragmentHost listener;
    GameListAdapter adapter;
    /**
     * Platforms used for the last fetch, copied from AppSettings in fetchGames. onResume compares
     * them with the current settings to decide whether to reload, and stays idle while this is
     * still null before the first fetch.
     */
    String[] platforms;

    /**
     * Selects the query in fetchGames: 1 to 9 each map to a source, any other value yields null,
     * and null itself yields an empty list.
     */
    Integer listType;
    List<Dlc> games;

	/**
	 * Limit passed to every query and applied again in refreshGames by trimming the result.
	 */
	Integer maxItems = 30;
	boolean showTitle = true;
	boolean showEditionInTitle = false; 
	boolean ignoreDisplay = false;
    /**
     * Passed to the host's replaceFragment and showFragment once games are shown; -1 by default.
     */
    int loadingId = -1;

    private void onDrawReady() {
        startPostponedEnterTransition();
    }

    /**
     * Creates the GameStripFragment subclass rather than this class, so its r callback fills the
     * view fields. For example, newInstance(4, 10) asks for up to 10 best offers.
     */
    public static GameCarouselFragment newInstance(int tipo, int maxElements) {
		GameCarouselFragment fragment = new GameStripFragment();
        fragment.maxItems = maxElements;
		fragment.listType = tipo;
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hold keeps this screen in place while the next screen's transition plays over it.
        setExitTransition(new Hold());
		setReenterTransition(new MaterialElevationScale(true));

		if (savedInstanceState == null) return;

		// Reads back the array written by onSaveInstanceState. An empty array leaves games null,
		// so setupRecycler starts a fresh load instead.
		if (savedInstanceState.containsKey("juegos")) {
			Dlc[] l = (Dlc[]) savedInstanceState.getSerializable("juegos");
			if (l != null && l.length > 0) games = Arrays.asList(l);
		}
    }

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the container's layout params are not applied to the root.
        View rootView = inflater.inflate(R.layout.juegos_listado, null);
        return rootView;
    }

	@Override
	public void onResume() {
		super.onResume();
		if (platforms == null) return;
		// Reloads only when a platform shown earlier is missing from the current settings, because
		// containsAll checks the old set against the new one. Shown {A,B} with settings {A,B,C}
		// gives no reload; settings {A} gives a reload.
		if (AppSettings.getPlatforms().containsAll(new HashSet<>(Arrays.asList(platforms))) == false) {
			if (adapter != null) {
				adapter = new GameListAdapter(getActivity(), ignoreDisplay, showTitle, showEditionInTitle);
			}
			// Passing true recycles the existing item views, so the list is rebuilt for the new
			// data.
			recyclerView.swapAdapter(adapter, true);
			showLoading();
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
		// Stored as an array so onCreate can read it back with getSerializable and a Dlc[] cast.
		if (games != null) outState.putSerializable("juegos", games.toArray(new Dlc[0]));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Holds the enter transition until the view is about to draw; the one-shot pre-draw
        // listener then calls onDrawReady exactly once.
        postponeEnterTransition();
        androidx.core.view.OneShotPreDrawListener.add(view, () -> onDrawReady());
    }

	void refreshGames() {
		List<Dlc> games = fetchGames();
		// The query already receives the limit, but the result is trimmed again here. With
		// maxItems 30, a 45-item list keeps its first 30 entries as a subList view.
		if (games != null && games.size() > maxItems) games = games.subList(0, maxItems);	
		this.games = games;
		showGames();
	}
	
	List<Dlc> fetchGames() {
		// No type yet gives an empty list, which showGames renders as the empty view.
		if (listType == null) return new ArrayList<>();
		
		// Captured before querying so onResume can later detect platforms that were removed from
		// settings.
		platforms = AppSettings.getPlatforms().toArray(new String[0]);
		switch (listType) {
		case 1: {
			List<Dlc> list = GameDao.getPopularGames(maxItems, AppSettings.getCountryCode(), AppSettings.getCurrency(),
					AppSettings.getPlatforms());
			// Shuffled so each load presents the entries in a different order.
			Collections.shuffle(list);
			return list;
		}
		case 2: {
			List<Dlc> list = GameDao.getConsoles(maxItems, AppSettings.getCountryCode(), AppSettings.getCurrency(),
					AppSettings.getPlatforms());
			Collections.shuffle(list);
			return list;
		}
		// Type 3 runs no query and returns the list already held, so its content comes from games
		// restored in onCreate.
		case 3: return games;
		case 4: {
			List<Dlc> list = GameDao.getBestOffers(maxItems, AppSettings.getCountryCode(), AppSettings.getCurrency(),
					AppSettings.getPlatforms());
			// Falls back to yesterday's offers when the best-offers query returns null or an empty
			// list.
			if (list == null || list.isEmpty()) list = GameDao.getYesterdayOffers(maxItems,
					AppSettings.getCountryCode(), AppSettings.getCurrency(), AppSettings.getPlatforms());
			Collections.shuffle(list);
			return list;
		}
		case 5: {
			List<Dlc> list = GameDao.getYesterdayOffers(maxItems, AppSettings.getCountryCode(),
					AppSettings.getCurrency(), AppSettings.getPlatforms());
			Collections.shuffle(list);
			return list;
		}
		case 6: {
			// The favourites query also sends the stored username and password.
			List<Dlc> list = GameDao.getFavorites(maxItems, AppSettings.getCountryCode(), AppSettings.getCurrency(),
					AppSettings.getUsername(), AppSettings.getPassword(), AppSettings.getPlatforms());
			Collections.shuffle(list);
			return list;
		}
		case 7: {
			List<Dlc> list = GameDao.getNewReleases(maxItems, AppSettings.getCountryCode(), AppSettings.getCurrency(),
					AppSettings.getPlatforms());
			Collections.shuffle(list);
			return list;
		}
        case 8: {
            List<Dlc> list = GameDao.getTodayDiscounts(maxItems, AppSettings.getCountryCode(),
                    AppSettings.getCurrency(), AppSettings.getPlatforms());
            Collections.shuffle(list);
            return list;
        }
        case 9: {
            List<Dlc> list = GameDao.getWeekDiscounts(maxItems, AppSettings.getCountryCode(),
                    AppSettings.getCurrency(), AppSettings.getPlatforms());
            Collections.shuffle(list);
            return list;
        }
		// Unknown types give null, which showGames renders as the empty view.
		default: return null;
		} 
	}
    
    void showLoading() {
    	// Stops when detached or before the view fields are bound.
    	if (isAdded() == false) return;
        if (emptyView == null || recyclerView == null) return;

        shimmerView.startShimmer();
		emptyView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		if (listener != null) listener.getContainerId(this);

        // The fetch starts right after the placeholder is shown.
        refreshGames();
    }
    
    void showGames() {
    	if (isAdded() == false) return;
    	if (emptyView == null || recyclerView == null) return;
    	// Without an adapter the result stays in games, and setupRecycler applies it later.
    	if (adapter == null) return;
    	
		shimmerView.stopShimmer();
		shimmerView.setVisibility(View.GONE);

		// A null or empty result shows the empty view instead of the list.
		if (games == null || games.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		else {
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
	    	adapter.setGames(games);
		}
		// The host is notified on both the empty and the filled path.
		if (listener != null) {
			listener.replaceFragment(this, loadingId);
			listener.showFragment(this, loadingId);
		}
    }
    
    public void setIgnoreDisplay(boolean ignore) {
		this.ignoreDisplay = ignore;
	}
	
	void setupRecycler() {
		if (isAdded() == false) return;
		
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new FadeInAnimator());
		LinearLayoutManager ln = new LinearLayoutManager(getActivity());
        ln.setOrientation(LinearLayoutManager.HORIZONTAL);
		// The carousel layout manager positions the items.
		recyclerView.setLayoutManager(new CarouselLayoutManager());
		if (adapter == null) adapter = new GameListAdapter(getActivity(), ignoreDisplay, showTitle, showEditionInTitle);
		recyclerView.setAdapter(adapter);
		// A null adapter.games means the adapter has never received data. Restored games are then
		// shown directly; otherwise a load starts. An adapter that already holds data, as after
		// the view is recreated, is just reattached.
		if (adapter.games == null) {
			if (games != null && games.size() > 0) {
				adapter.setGames(games);
				shimmerView.setVisibility(View.GONE);
			}
			else showLoading();
        } 
    }
}
