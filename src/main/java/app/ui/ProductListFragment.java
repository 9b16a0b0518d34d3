/*
 * Shows the videos of one GameDetail in a staggered grid. `setupGrid` builds the layout and
 * adapter. When the adapter holds no videos, it shows a shimmer placeholder and calls `loadItems`,
 * which fetches through GameDao on the calling thread. `showItems` then hides the placeholders and
 * appends each video to the adapter's list.
 */
package app.ui;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.mirobex.app.DashboardActivity;

import api.GameDao;

import util.AppUtils;

import model.GameDetail;
import model.Platform;

import adapters.VideoListAdapter;

import java.util.List;

public class ProductListFragment extends Fragment {

	GameDetail request;

	RecyclerView recyclerView;

	VideoListAdapter adapter;

	private StaggeredGridLayoutManager layoutManager;


	ShimmerFrameLayout shimmerLayout;

	public static ProductListFragment newInstance(GameDetail request) {
		// Returns a GameVideoFragment instance. `request` is held only in a field, not in an
		// arguments bundle.
		ProductListFragment fragment = new GameVideoFragment();
		fragment.request = request;
		return fragment;
	}

	void loadItems() {
		// Assumes `request` is set, as `newInstance` does.
		Object result = GameDao.getGameVideos(request.gameId);
		showItems(result);
	}

	void showItems(Object result) {
		if(!isAdded()) {
			return;
		}
		// Placeholders are hidden before the result is checked, so a failed fetch still removes
		// the shimmer.
		AppUtils.hideLoading(getActivity());
		shimmerLayout.setVisibility(View.GONE);
		shimmerLayout.stopShimmer();
		recyclerView.setVisibility(View.VISIBLE);
		// Any result that is not a List counts as no videos.
		List<Platform> videos = result instanceof List ? (List<Platform>) result : null;
		if (videos == null) {
			return;
		}
		for (Platform video : videos) {
			adapter.getVideos().add(video);
			adapter.notifyItemInserted(adapter.getVideos().size()-1);
		}
	}


	void setupGrid() {
		if(!isAdded()) {
			return;
		}
		int columns;
		// Two columns only on a phone in portrait; a tablet or landscape gets three.
		if (!AppUtils.isTablet(getActivity()) && !AppUtils.isLandscape(getActivity())) {
			columns = 2;
		} else {
			columns = 3;
		}
		int orientation = StaggeredGridLayoutManager.VERTICAL;
		layoutManager = new StaggeredGridLayoutManager(columns, orientation);


		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter is reused, so videos already loaded are shown again without a new fetch.
		if(adapter==null) {
			adapter = new VideoListAdapter((DashboardActivity) getActivity(), request);
		}
		// A new fade-in wrapper is built on each setup around the same inner adapter.
		AlphaInAnimationAdapter NearbyAdapter = new AlphaInAnimationAdapter(adapter);

		recyclerView.setAdapter(NearbyAdapter);
		if(adapter.getVideos().isEmpty()) {
			AppUtils.showLoading(getActivity());
			shimmerLayout.setVisibility(View.VISIBLE);
			shimmerLayout.startShimmer();
			// Hidden but still laid out: a list first laid out later, while the pager scrolls to
			// its page, may never get that layout, and the videos would stay at 0x0.
			recyclerView.setVisibility(View.INVISIBLE);
			loadItems();
		}
		else {
			shimmerLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}


}
