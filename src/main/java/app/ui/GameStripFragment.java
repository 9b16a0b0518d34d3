/*
 * Concrete carousel fragment that reads its list type from the arguments and saves and restores
 * its display settings across recreation. It binds views by id and passes its loading and display
 * steps to the pd helpers. onCreate restores the settings before the superclass runs. r receives a
 * view finder, looks up the empty view, shimmer and list by id, then calls setupRecycler.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qd.a_2;
import qd.b_2;
import qd.c_2;

import com.mirobex.app.R;

public final class GameStripFragment extends GameCarouselFragment implements a_2, b_2 {

	/**
	 * Looks views up in the view returned by onCreateView; returns null before that and after
	 * onDestroyView.
	 */
	@Override
	public <T extends View> T h(int id) {
		View rootView = this.rootView;
		if (rootView == null) return null;

		return rootView.findViewById(id);
	}

	private final c_2 bindingScope = new c_2();
	private View rootView;

	private void bindScope(Bundle savedInstanceState) {
		c_2.b(this);
		readType();
		restoreState(savedInstanceState);
	}

	private void readType() {
		Bundle arguments = getArguments();
		if (arguments == null) return;
		if (arguments.containsKey("tipo")) {
			// Read through getSerializable and cast, so the value must be stored as an Integer; a
			// missing key leaves listType unchanged.
			listType = (Integer) arguments.getSerializable("tipo");
		}
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) return;
		// Each key matches one written in onSaveInstanceState below, and renaming only one side
		// loses that value on recreation.
		maxItems = (Integer) savedInstanceState.getSerializable("numElementosTira");
		showTitle = savedInstanceState.getBoolean("showTitulo");
		showEditionInTitle = savedInstanceState.getBoolean("showEdicionEnTitulo");
		ignoreDisplay = savedInstanceState.getBoolean("ignoreMostrar");
		loadingId = savedInstanceState.getInt("idLoading");
		platforms = savedInstanceState.getStringArray("plataformasShown");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The value returned by the first c_2.c call is passed back after super.onCreate, so
		// bindingScope is installed only around bindScope and the superclass onCreate.
		c_2 previous = c_2.c(bindingScope);
		bindScope(savedInstanceState);
		super.onCreate(savedInstanceState);
		c_2.c(previous);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the view references keeps the destroyed hierarchy from being held, and h
		// returns null from here on.
		rootView = null;
		emptyView = null;
		shimmerView = null;
		recyclerView = null;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first and writes the games array; the fragment's own settings follow.
        super.onSaveInstanceState(outState);
		outState.putSerializable("numElementosTira", maxItems);
		outState.putBoolean("showTitulo", showTitle);
		outState.putBoolean("showEdicionEnTitulo", showEditionInTitle);
		outState.putBoolean("ignoreMostrar", ignoreDisplay);
		outState.putInt("idLoading", loadingId);
		outState.putStringArray("plataformasShown", platforms);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindingScope.a(this);
	}
	
	@Override
	void refreshGames() {
		// The superclass fetch runs inside the task given to pd.a_2.f. Any Throwable it throws is
		// passed to the default uncaught exception handler of the thread running g.
		pd.a_2.f(new pd.a_2.b_2("", 0L, "") {
			@Override
			public void g() {
				try {
					GameStripFragment.super.refreshGames();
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
	void showLoading() {
		// Passed as a Runnable to pd.b_2.d with 0L instead of running inline; showGames is routed
		// the same way.
		pd.b_2.d(
				"",
				new Runnable() {
					@Override
					public void run() {
						GameStripFragment.super.showLoading();
					}
				},
				0L);
	}

	@Override
	void showGames() {
		pd.b_2.d(
				"",
				new Runnable() {
					@Override
					public void run() {
						GameStripFragment.super.showGames();
					}
				},
				0L);
	}

	@Override
	public void r(a_2 viewFinder) {
		// These ids must exist in the superclass layout. setupRecycler runs last because it needs
		// recyclerView and shimmerView already set.
		this.emptyView = viewFinder.h(R.id.juegos_listado_no_items);
		this.shimmerView = viewFinder.<com.facebook.shimmer.ShimmerFrameLayout>h(R.id.shimmer_view_tira_container);
		this.recyclerView = viewFinder.<androidx.recyclerview.widget.RecyclerView>h(R.id.listado_lista);
		setupRecycler();
	}
}
