/*
 * Offers list screen, built on OfferListFragment, that binds its tabs, list, empty state,
 * load-more button, panels and three buttons by id, and clears them when the view is destroyed.
 * requestOffers runs the superclass request inside a pd.a_2.f task, and any failure is passed to
 * the default uncaught exception handler. reload and appendOffers are passed to pd.b_2.d as
 * Runnables. r assigns the views and calls setupList last.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import model.Review;

import qd.a_2;
import qd.b_2;
import qd.c_2;

import com.mirobex.app.R;

public final class OffersFragment extends OfferListFragment implements a_2, b_2 {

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
		if (rootView == null) {
			// When the superclass returns no view, the offers layout is inflated here instead.
			rootView = inflater.inflate(R.layout.ofertas_list, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		// Clears each field r assigns, so none refers to the destroyed view.
		tabLayout = null;
		recyclerView = null;
		emptyState = null;
		loadMoreButton = null;
		secondaryPanel = null;
		tertiaryPanel = null;
		firstButton = null;
		secondButton = null;
		thirdButton = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindingScope.a(this);
	}
	
	@Override
	void requestOffers() {
		// Any Throwable from the superclass request is passed to the default uncaught exception
		// handler of the running thread.
		pd.a_2.f(new pd.a_2.b_2("", 0L, "") {
			@Override
			public void g() {
				try {
					OffersFragment.super.requestOffers();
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
	public void reload() {
		pd.b_2.d(
				"",
				new Runnable() {
					@Override
					public void run() {
						OffersFragment.super.reload();
					}
				},
				0L);
	}

	@Override
	void appendOffers(final List<Review> list) {
		// list is captured as a final parameter, so the Runnable passes the same list to the
		// superclass.
		pd.b_2.d(
				"",
				new Runnable() {
					@Override
					public void run() {
						OffersFragment.super.appendOffers(list);
					}
				},
				0L);
	}

	@Override
	public void r(a_2 viewFinder) {
		this.tabLayout = viewFinder.<com.google.android.material.tabs.TabLayout>h(R.id.ofertas_tabs);
		this.recyclerView = viewFinder.<androidx.recyclerview.widget.RecyclerView>h(R.id.ofertas_listado);
		this.emptyState = viewFinder.h(R.id.ofertas_listado_lista);
		this.loadMoreButton = viewFinder.<com.google.android.material.button.MaterialButton>h(R.id.ofertas_boton_mas);
		this.secondaryPanel = viewFinder.h(R.id.ofertas_titular);
		this.tertiaryPanel = viewFinder.h(R.id.ofertas_botonera);
		this.firstButton = viewFinder.<android.widget.Button>h(R.id.vertwitter_btn);
		this.secondButton = viewFinder.<android.widget.Button>h(R.id.vertelegram_btn);
		this.thirdButton = viewFinder.<android.widget.Button>h(R.id.verwhatsapp_btn);
		// Runs after every view field is assigned, so setupList can use them.
		setupList();
	}
}
