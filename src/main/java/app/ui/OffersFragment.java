package app.ui;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import model.Review;


import com.mirobex.app.R;

public final class OffersFragment extends OfferListFragment implements HasViews, OnViewChangedListener {

	@Override
	public <T extends View> T internalFindViewById(int id) {
		View rootView = this.rootView;
		if (rootView == null) return null;

		return rootView.findViewById(id);
	}

	/**
	 * Swapped in during onCreate and bound with this fragment in onViewCreated.
	 */
	private final OnViewChangedNotifier bindingScope = new OnViewChangedNotifier();
	private View rootView;

	private void bindScope(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// previous is restored after super.onCreate, so the swap lasts only for this call.
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(bindingScope);
		bindScope(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previous);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			// Fallback inflation for when the parent returns no view. container supplies layout
			// params, but the view is not attached to it.
			rootView = inflater.inflate(R.layout.ofertas_list, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears every view field set in r. A new lookup in r needs a matching null here.
		rootView = null;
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

		bindingScope.notifyViewChanged(this);
	}
	
	@Override
	void requestOffers() {
		// requestOffers goes through BackgroundExecutor.execute, while reload and appendOffers go through UiThreadExecutor.runTask.
		// Each override keeps its own path.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					OffersFragment.super.requestOffers();
				}
				catch (Throwable ex) {
                    // Any Throwable from the super call is passed to the default
                    // uncaught-exception handler with the current thread.
                    Thread thread = Thread.currentThread();
					Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
					handler.uncaughtException(thread, ex);
				}
			}
		});
	}

	@Override
	public void reload() {
		UiThreadExecutor.runTask(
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
		// The same list instance is handed on to the super call inside the Runnable.
		UiThreadExecutor.runTask(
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
	public void onViewChanged(HasViews viewFinder) {
		this.tabLayout = viewFinder.<com.google.android.material.tabs.TabLayout>h(R.id.ofertas_tabs);
		this.recyclerView = viewFinder.<androidx.recyclerview.widget.RecyclerView>h(R.id.ofertas_listado);
		this.emptyState = viewFinder.internalFindViewById(R.id.ofertas_listado_lista);
		this.loadMoreButton = viewFinder.<com.google.android.material.button.MaterialButton>h(R.id.ofertas_boton_mas);
		this.secondaryPanel = viewFinder.internalFindViewById(R.id.ofertas_titular);
		this.tertiaryPanel = viewFinder.internalFindViewById(R.id.ofertas_botonera);
		this.firstButton = viewFinder.<android.widget.Button>h(R.id.vertwitter_btn);
		this.secondButton = viewFinder.<android.widget.Button>h(R.id.vertelegram_btn);
		this.thirdButton = viewFinder.<android.widget.Button>h(R.id.verwhatsapp_btn);
		// setupList runs only after all nine views are looked up.
		setupList();
	}
}
