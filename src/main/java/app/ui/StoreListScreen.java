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

import model.ShippingInfo;


import com.mirobex.app.R;

public final class StoreListScreen extends StoreListFragment implements HasViews, OnViewChangedListener {

	@Override
	public <T extends View> T internalFindViewById(int id) {
		View rootView = this.rootView;
		if (rootView == null) return null;

		return rootView.findViewById(id);
	}

	private final OnViewChangedNotifier bindingScope = new OnViewChangedNotifier();
	private View rootView;

	/**
	 * savedInstanceState is not read here.
	 */
	private void bindScope(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// previous is restored after super.onCreate, so the swap covers only this call.
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(bindingScope);
		bindScope(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previous);
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		// recyclerView is the only view field set in r, so it is the only one cleared besides
		// rootView.
		recyclerView = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindingScope.notifyViewChanged(this);
	}
	
	@Override
	void addStores(final List<ShippingInfo> shops) {
		// addStores is handed to UiThreadExecutor.runTask and loadStores to BackgroundExecutor.execute, so the load and the list
		// update take different paths.
		UiThreadExecutor.runTask(
				"",
				new Runnable() {
					@Override
					public void run() {
						StoreListScreen.super.addStores(shops);
					}
				},
				0L);
	}

	@Override
	void loadStores() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					StoreListScreen.super.loadStores();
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
	public void onViewChanged(HasViews viewFinder) {
		// setupRecycler needs recyclerView assigned first.
		this.recyclerView = viewFinder.<androidx.recyclerview.widget.RecyclerView>h(R.id.listadotiendas_list);
		setupRecycler();
	}
}
