/*
 * Concrete store list that binds its grid by id and passes loading and insertion to the pd
 * helpers. loadStores runs the superclass query inside a pd.a_2.f task, and any failure is passed
 * to the default uncaught exception handler. addStores passes the superclass insertion to pd.b_2.d
 * as a Runnable. r sets recyclerView and then calls setupRecycler, which may start loadStores.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import model.ShippingInfo;

import qd.a_2;
import qd.b_2;
import qd.c_2;

import com.mirobex.app.R;

public final class StoreListScreen extends StoreListFragment implements a_2, b_2 {

	@Override
	public <T extends View> T h(int id) {
		// Looks views up in the view from onCreateView; returns null before that and after
		// onDestroyView.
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
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		// Only view references are cleared; the adapter stays, so a new view can reuse the loaded
		// stores.
		recyclerView = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindingScope.a(this);
	}
	
	@Override
	void addStores(final List<ShippingInfo> shops) {
		pd.b_2.d(
				"",
				new Runnable() {
					@Override
					public void run() {
						// shops is captured as a final parameter, so the superclass receives the
						// same list.
						StoreListScreen.super.addStores(shops);
					}
				},
				0L);
	}

	@Override
	void loadStores() {
		// Any Throwable from the superclass query is passed to the default uncaught exception
		// handler of the running thread.
		pd.a_2.f(new pd.a_2.b_2("", 0L, "") {
			@Override
			public void g() {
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
	public void r(a_2 viewFinder) {
		this.recyclerView = viewFinder.<androidx.recyclerview.widget.RecyclerView>h(R.id.listadotiendas_list);
		// setupRecycler needs recyclerView, so it runs after the lookup.
		setupRecycler();
	}
}
