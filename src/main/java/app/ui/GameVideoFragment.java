/*
 * Video list for one game, built on ProductListFragment, that keeps the requested game across
 * recreation and binds its list and shimmer views by id. The superclass's loadItems is run inside
 * a pd.a_2.f task, and showItems is passed to pd.b_2.d as a Runnable. r fills the two view fields
 * and then calls setupGrid.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import model.GameDetail;

import qd.a_2;
import qd.b_2;
import qd.c_2;

import com.mirobex.app.R;

public final class GameVideoFragment extends ProductListFragment implements a_2, b_2 {

	@Override
	public <T extends View> T h(int id) {
		View rootView = this.rootView;
		if (rootView == null) return null;

		return rootView.findViewById(id);
	}

	private final c_2 bindingScope = new c_2();
	private View rootView;

	private void initBinding(Bundle savedInstanceState) {
		c_2.b(this);
		restoreGame(savedInstanceState);
	}

	private void restoreGame(Bundle savedInstanceState) {
		if (savedInstanceState == null) return;
		// Restored before super.onCreate runs, so the superclass already sees the saved request.
		request = (GameDetail) savedInstanceState.getSerializable("juego");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		c_2 previous = c_2.c(bindingScope);
		initBinding(savedInstanceState);
		super.onCreate(savedInstanceState);
		c_2.c(previous);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// When the superclass returns no view, the video layout is inflated here instead.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.juego_detalle_video_fragment, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		recyclerView = null;
		shimmerLayout = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the same key restoreGame reads.
		outState.putSerializable("juego", request);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindingScope.a(this);
	}
	
	@Override
	void loadItems() {
		// Any Throwable from the superclass load is passed to the default uncaught exception
		// handler of the running thread.
		pd.a_2.f(new pd.a_2.b_2("", 0L, "") {
			@Override
			public void g() {
				try {
					GameVideoFragment.super.loadItems();
				}
				catch (Throwable ex) {
                    Thread thread = Thread.currentThread();
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(thread, ex);
				}
			}
		});
	}

	@Override
	void showItems(final Object items) {
		// items is captured as a final parameter, so the Runnable hands the same reference to the
		// superclass.
		pd.b_2.d(
				"",
				new Runnable() {
					@Override
					public void run() {
						GameVideoFragment.super.showItems(items);
					}
				},
				0L);
	}

	@Override
	public void r(a_2 viewFinder) {
		this.recyclerView = viewFinder.<androidx.recyclerview.widget.RecyclerView>h(R.id.cardList);
		this.shimmerLayout = viewFinder.<com.facebook.shimmer.ShimmerFrameLayout>h(R.id.shimmer_videos_container);
		// setupGrid runs only after both fields are assigned.
		setupGrid();
	}
}
